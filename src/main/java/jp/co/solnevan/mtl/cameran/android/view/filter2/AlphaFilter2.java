/*
 * Draws the "current" texture through this filter's own linked program, with the recipe's alpha
 * value in the "alpha" uniform. applyRecipe activates the program, sets the uniform, binds the
 * texture with the helper's full vertex buffer and draws one quad, logging the value only in debug
 * mode.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * 汎用Alpha.
 *
 */
public class AlphaFilter2 extends GlFilter {

	public AlphaFilter2() throws CoreException {
        super();
    }
	
	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();

		// alpha
		float alpha = recipe.getAlpha();

		// set uniform
		int alphaLoc = getLocation("alpha");
		// The uniform must be set after useProgram, because glUniform writes to whichever program
		// is currently in use.
		GLES20.glUniform1f(alphaLoc, alpha);

		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s alpha=%f", getClass().getSimpleName(), alpha);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(11));
	}

}
