/*
 * Draws a texture with a value in the "gamma" uniform. There are two entry points that share one
 * sequence: activate the program, set the uniform, bind one input and draw a quad. renderGamma
 * takes the gamma, the texture and the buffers from the caller. applyRecipe reads gamma from the
 * recipe, draws the "current" texture with the helper's full vertex buffer, and logs the value in
 * debug mode.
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

/**
 * Gamma補正
 *
 */
public class GammaFilter extends GlFilter {

	public GammaFilter() throws CoreException {
        super();
    }
	
    public void renderGamma(float gamma, int texture1, FloatBuffer vertex, FloatBuffer texture_vertex) {
    	// use_program
		useProgram();

		// set uniform
		int gammaLoc = getLocation("gamma");
		GLES20.glUniform1f(gammaLoc, gamma);

		bindInput(texture1, vertex, texture_vertex);
		drawQuad();
    }

    @Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();

		// gamma
		float gamma = recipe.getGamma();

		// set uniform
		int gammaLoc = getLocation("gamma");
		GLES20.glUniform1f(gammaLoc, gamma);

		// The map value is unboxed, so a missing "current" entry throws NullPointerException after
		// the uniform is set but before the draw.
		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s gamma=%f", getClass().getSimpleName(), gamma);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(33));
    }

}
