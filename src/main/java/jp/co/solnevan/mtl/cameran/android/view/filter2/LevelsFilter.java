/*
 * Draws a texture with three float uniforms for the max, mid and min levels. renderLevels takes
 * the values from the caller. applyRecipe takes each value from the recipe when present and
 * otherwise from the red-channel fields of the ShaderManager singleton, then draws the "current"
 * texture. Unlike CurveFilter, the values are sent unscaled.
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

public class LevelsFilter extends GlFilter {

	public LevelsFilter() throws CoreException {
        super();
    }
	
    public void renderLevels(float levelMax, float levelMid, float levelMin, int texture1, FloatBuffer vertex, FloatBuffer texture_vertex) {
    	// use_program
		useProgram();

		// set uniform
		int mapLoc = getLocation("u_max");
		// mapLoc is reused for each lookup, and every level goes up as a single float, not a vec3.
		GLES20.glUniform1f(mapLoc, levelMax);

		mapLoc = getLocation("u_mid");
		GLES20.glUniform1f(mapLoc, levelMid);

		mapLoc = getLocation("u_min");
		GLES20.glUniform1f(mapLoc, levelMin);

		bindInput(texture1, vertex, texture_vertex);
		drawQuad();
    }

    @Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();

		// levels
		ShaderManager sm = ShaderManager.getInstance();

		// Each level falls back on its own. For example, a recipe that gives only a maximum still
		// uses ShaderManager's red gamma and red minimum for the other two.
		float levelMax;
		if (recipe.hasLevelMax()) {
			levelMax = recipe.getLevelMax();
		} else {
			levelMax = sm.redMax;
		}

		float levelMid;
		if (recipe.hasLevelMid()) {
			levelMid = recipe.getLevelMid();
		} else {
			levelMid = sm.redGamma;
		}

		float levelMin;
		if (recipe.hasLevelMin()) {
			levelMin = recipe.getLevelMin();
		} else {
			levelMin = sm.redMin;
		}

		// set uniform
		int mapLoc = getLocation("u_max");
		GLES20.glUniform1f(mapLoc, levelMax);

		mapLoc = getLocation("u_mid");
		GLES20.glUniform1f(mapLoc, levelMid);

		mapLoc = getLocation("u_min");
		GLES20.glUniform1f(mapLoc, levelMin);

		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		// The log truncates max and min to int, so 254.7 prints as 254, while mid keeps its
		// fraction.
		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s max=%d mid=%f min=%d",
					getClass().getSimpleName(), (int)levelMax, levelMid, (int)levelMin);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(2));
    }

}
