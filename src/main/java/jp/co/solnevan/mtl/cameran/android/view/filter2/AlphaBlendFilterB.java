/*
 * Mixes the "current" texture with a named image texture under an alpha uniform, through its own
 * fixed pair of native shader sources. The program is linked once by configure() and then reused
 * by both the recipe path and drawWithAlpha.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class AlphaBlendFilterB extends GlFilter {

    public AlphaBlendFilterB() throws CoreException {
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0),
                jniShader.getExtendedShaderCode(44));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        this.applyRecipeWithAlpha(dto, textureObjectMap);
    }


    public void drawWithAlpha(float alpha, int texture1, int texture2, FloatBuffer vertexBuffer, FloatBuffer texCoord1Buffer, FloatBuffer texCoord2Buffer) {
        this.useProgram();
        // useProgram must run first, or the alpha would be written into whatever program was
        // current before.
        GLES20.glUniform1f(this.getLocation("alphaPercent"), alpha);

        super.bindTwoInputs(texture1, texture2, vertexBuffer, texCoord1Buffer, texCoord2Buffer);

        this.drawQuad();
    }
}
