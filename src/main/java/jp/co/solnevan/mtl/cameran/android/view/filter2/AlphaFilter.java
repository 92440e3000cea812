/*
 * Runs a single-input pass over the working image and feeds the recipe's alpha value to the
 * shader's alpha uniform. applyRecipe selects the program first so the uniform lands in it, binds
 * the texture stored under "current" with the full-quad buffers, draws one quad, and logs the
 * value only when ShaderManager reports debug mode.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class AlphaFilter extends GlFilter {

    public AlphaFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(23));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures)
    {
        useProgram();
        
        // The recipe's alpha is sent unchanged; no clamping happens here.
        float alpha = recipeDto.getAlpha();
        GLES20.glUniform1f(getLocation("alpha"), alpha);
        
        bindInput(textures.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
        drawQuad();
        
        if (ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s alpha=%f",
                    getClass().getSimpleName(), alpha
                    );
        }
    }
}
