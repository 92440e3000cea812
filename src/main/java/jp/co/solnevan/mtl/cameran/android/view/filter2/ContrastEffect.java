/*
 * Two-input pass. applyRecipe defers to applyRecipeWithImage in the base class, and renderTextures
 * lets a caller draw with explicit texture ids and buffers, setting no uniforms.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class ContrastEffect extends GlFilter {
    public ContrastEffect() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(9));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }

    /**
     * squareVertices serves both textures, while textureVertices and textureVertices2 give each
     * texture its own coordinates.
     */
    public void renderTextures(int texture1, int texture2, FloatBuffer squareVertices, FloatBuffer textureVertices, FloatBuffer textureVertices2)
    {
        useProgram();
        bindTwoInputs(texture1, texture2, squareVertices, textureVertices, textureVertices2);
        drawQuad();
    }
}
