/*
 * Single-input pass. applyRecipe only forwards to GlFilter's applyRecipe, and renderTextures draws
 * one caller-given texture with the given position and coordinate buffers, setting no uniforms.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class OverlayEffect extends GlFilter {

    public OverlayEffect() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(34));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        super.applyRecipe(recipeDto, textures);
    }

    public void renderTextures(int texture1, FloatBuffer squareVertices, FloatBuffer textureVertices)
    {
        useProgram();
        bindInput(texture1, squareVertices, textureVertices);
        drawQuad();
    }
}
