/*
 * Changes the working image through one contrast uniform. renderContrast takes the value, texture
 * and buffers from the caller. applyRecipe reads the value from the recipe, uses the "current"
 * texture with the full-quad position buffer and coordinate buffer 1, and logs the value in debug
 * mode. In both paths the uniform is written after useProgram and before drawQuad.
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

public class ContrastFilter extends GlFilter {

    public ContrastFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(1));
    }

    public void renderContrast(float contrast, int tex, FloatBuffer position, FloatBuffer texCoord)
    {
        useProgram();

        GLES20.glUniform1f(getLocation("contrast"), contrast);

        bindInput(tex, position, texCoord);
        drawQuad();
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures)
    {
        // The program must be in use before glUniform1f, which writes to the current program.
        useProgram();
        
        // The recipe value passes through unchanged, with no range check here.
        float contrast = recipeDto.getContrast();
        GLES20.glUniform1f(getLocation("contrast"), contrast);
        
        bindInput(textures.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
        drawQuad();
        
        if (ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s contrast=%f",
                    getClass().getSimpleName(), contrast
                    );
        }
    }
}
