/*
 * Adjusts the working image through one brightness uniform, which can be reached two ways.
 * renderBrightness takes the value, texture and buffers from the caller. applyRecipe reads the
 * value from the recipe, uses the texture under "current" with the full-quad position buffer and
 * coordinate buffer 1, and logs the value in debug mode. Both paths set the uniform after
 * useProgram and before drawQuad.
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

public class BrightnessFilter extends GlFilter {

    public BrightnessFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(0));
    }

    public void renderBrightness(float brightness, int tex, FloatBuffer position, FloatBuffer texCoord)
    {
        useProgram();

        GLES20.glUniform1f(getLocation("brightness"), brightness);

        bindInput(tex, position, texCoord);
        drawQuad();
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures)
    {
        // Program selection comes first because glUniform1f writes into the program in use.
        useProgram();
        
        float brightness = recipeDto.getBrightness();
        GLES20.glUniform1f(getLocation("brightness"), brightness);
        
        // A missing "current" entry yields null here.
        bindInput(textures.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
        drawQuad();
        
        if (ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s brightness=%f",
                    getClass().getSimpleName(), brightness
                    );
        }
    }
}
