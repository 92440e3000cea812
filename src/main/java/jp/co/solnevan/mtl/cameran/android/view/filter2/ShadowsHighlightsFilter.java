/*
 * Draws the "current" texture through a program given the recipe's shadows and highlights values.
 * applyRecipe activates the program, copies both values into two float uniforms, binds the texture
 * with the helper's full vertex buffer and draws a quad, then logs both values when ShaderManager
 * reports debug mode.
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
 * 光と影.
 *
 */
public class ShadowsHighlightsFilter extends GlFilter {

	public ShadowsHighlightsFilter() throws CoreException {
        super();
    }

	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();

		// shadows / highlights
		float shadows = recipe.getShadows();
		float highlights = recipe.getHighlights();

		// set uniform
		int shadowsLoc = getLocation("shadows");
		// Both uniforms are set after useProgram because glUniform writes to the program currently
		// in use. Setting them earlier would target whichever program was last active.
		GLES20.glUniform1f(shadowsLoc, shadows);

		int highlightsLoc = getLocation("highlights");
		GLES20.glUniform1f(highlightsLoc, highlights);

		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s shadows=%f highlights=%f",
					getClass().getSimpleName(), shadows, highlights);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(12));
	}

}
