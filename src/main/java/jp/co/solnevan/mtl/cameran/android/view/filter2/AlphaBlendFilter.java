/*
 * Mixes the working image with a second, named image texture, weighted by the recipe's alpha value
 * sent as the mixturePercent uniform. applyRecipe reads its inputs from a recipe and a
 * name-to-texture-id map, where the key "current" holds the image being processed. renderMixed
 * takes the same inputs directly from the caller. Both select the program, set the uniform, bind
 * two textures with their coordinate buffers and draw one quad, in that order.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class AlphaBlendFilter extends GlFilter {

    public AlphaBlendFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(14));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        useProgram();
        
        // The recipe's image name is the map key for the second texture.
        String imageName = recipeDto.getImageName();
        
        float mixturePercent = recipeDto.getAlpha();
        GLES20.glUniform1f(getLocation("mixturePercent"), mixturePercent);
        
        // The second input samples with coordinates built from the recipe, not with the shared
        // buffer 1 that the first input uses.
        bindTwoInputs(textures.get("current"), textures.get(imageName), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1), GlTextureHelper.getCoordBufferFromDto(recipeDto));
        drawQuad();
        
        if(ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s mixturePercent=%f texture2=%s", 
                    getClass().getSimpleName(), mixturePercent, imageName
                    );
        }
    }

    /**
     * Same pass as applyRecipe without a recipe: the caller supplies the mix weight, both texture
     * ids, the positions and one coordinate buffer per texture.
     */
    public void renderMixed(float mixturePercent, int texture1, int texture2, FloatBuffer squareVertices, FloatBuffer textureVertices, FloatBuffer textureVertices2)
    {
        useProgram();
        GLES20.glUniform1f(getLocation("mixturePercent"), mixturePercent);
        bindTwoInputs(texture1, texture2, squareVertices, textureVertices, textureVertices2);
        drawQuad();
    }
}
