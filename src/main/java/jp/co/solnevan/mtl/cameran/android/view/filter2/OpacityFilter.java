/*
 * Draws the "current" texture through this filter's own linked program, with the recipe's alpha
 * value in the "alpha" uniform. applyRecipe activates the program, sets the uniform, binds the
 * texture with the helper's full vertex buffer and draws a quad. The same value is logged only
 * when ShaderManager reports debug mode.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class OpacityFilter extends GlFilter {

	public OpacityFilter() throws CoreException {
        super();
    }
	
	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();

		// opacity
		float opacity = recipe.getAlpha();

		// set uniform
		int opacityLoc = getLocation("alpha");
		// The shader uniform is named "alpha", even though the value is held here as opacity.
		GLES20.glUniform1f(opacityLoc, opacity);

		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s alpha=%f", getClass().getSimpleName(), opacity);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(22));
    }

}
