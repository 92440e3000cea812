/*
 * Draws two textures through its own fixed extended shader. applyRecipe uses applyRecipeWithImage
 * to pair "current" with the recipe image, while drawWithTwoInputs takes both textures and all
 * three buffers from the caller.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class TwoInputFilterB extends GlFilter {

    public TwoInputFilterB() throws CoreException {
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0),
                jniShader.getExtendedShaderCode(8));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        this.applyRecipeWithImage(dto, textureObjectMap);
    }

    public void drawWithTwoInputs(int texture1, int texture2, FloatBuffer vBuffer, FloatBuffer tex1Buffer, FloatBuffer tex2Buffer) {
        this.useProgram();
        super.bindTwoInputs(texture1, texture2, vBuffer, tex1Buffer, tex2Buffer);

        this.drawQuad();
    }
}
