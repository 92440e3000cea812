/*
 * Two-input blend pass. applyRecipe defers to the base class's applyRecipeWithImage, and
 * renderTextures draws with the same program from caller-given texture ids and buffers without
 * setting any uniform.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class BlendPass extends GlFilter {

    public BlendPass() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(7));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }

    /**
     * Both textures share squareVertices as positions, and each gets its own coordinate buffer.
     */
    public void renderTextures(int texture1, int texture2, FloatBuffer squareVertices, FloatBuffer textureVertices, FloatBuffer textureVertices2)
    {
        useProgram();
        bindTwoInputs(texture1, texture2, squareVertices, textureVertices, textureVertices2);
        drawQuad();
    }
}
