/*
 * Single-input pass that sends the recipe's exposure value to the exposure uniform. applyRecipe
 * selects the program, sets the uniform, binds the "current" texture with the full-quad buffers,
 * draws one quad, and logs the value when debug mode is on.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class ExposureFilter extends GlFilter {

  public ExposureFilter() throws CoreException {
    super();
  }

  public void configure() {
      linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(31));
  }


@Override
public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto,
		HashMap<String, Integer> textures) {
	useProgram();
	
    // The value is not clamped or scaled before it reaches the shader.
    float exposure = recipeDto.getExposure();
    GLES20.glUniform1f(getLocation("exposure"), exposure);
    
    bindInput(textures.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
    drawQuad();
    
    if (ShaderManager.isDebug()) {
        Logger.debug(getClass().getSimpleName(), "%s exposure=%f",
                getClass().getSimpleName(), exposure
                );
    }	
}
}
