/*
 * Draws a texture through a shader driven by five vec3 uniforms: input min, mid and max, and
 * output min and max. renderCurves and applyRecipe follow the same sequence: activate the program,
 * allocate the arrays if needed, fill and upload them, then bind the input and draw. applyRecipe
 * takes its levels from getLevels, which subclasses override to read another channel, and always
 * uses 0 and 1 as the output range.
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

public class CurveFilter extends GlFilter {

	/**
	 * These arrays back the u_min, u_mid, u_max, minOutput and maxOutput uniforms. They stay null
	 * until allocateArrays runs and then hold three floats each.
	 */
	private float[] minValues;
	private float[] midValues;
	private float[] maxValues;
	private float[] minOutputs;
	private float[] maxOutputs;

	public CurveFilter() throws CoreException {
        super();
    }

	/**
	 * Writes the same values into all three components, so each vec3 uniform holds one value
	 * repeated per channel. Each setter uploads the arrays again, and so does this method.
	 */
	private void setPoints(float min, float mid, float max, float minOutput,
			float maxOutput) {
		setFirstPoint(min, mid, max, minOutput, maxOutput);
		setSecondPoint(min, mid, max, minOutput, maxOutput);
		setThirdPoint(min, mid, max, minOutput, maxOutput);
		uploadUniforms();
	}

	private void setFirstPoint(float min, float mid, float max, float minOutput,
			float maxOutput) {
		minValues[0] = min;
		midValues[0] = mid;
		maxValues[0] = max;
		minOutputs[0] = minOutput;
		maxOutputs[0] = maxOutput;
		uploadUniforms();
	}

	private void setSecondPoint(float min, float mid, float max, float minOutput,
			float maxOutput) {
		minValues[1] = min;
		midValues[1] = mid;
		maxValues[1] = max;
		minOutputs[1] = minOutput;
		maxOutputs[1] = maxOutput;
		uploadUniforms();
	}

	private void setThirdPoint(float min, float mid, float max, float minOutput,
			float maxOutput) {
		minValues[2] = min;
		midValues[2] = mid;
		maxValues[2] = max;
		minOutputs[2] = minOutput;
		maxOutputs[2] = maxOutput;
		uploadUniforms();
	}

	/**
	 * Must run before any setter, because the setters index the arrays directly. The null checks
	 * mean the arrays are allocated on the first render and reused afterwards.
	 */
	private void allocateArrays() {
		if (minValues == null) {
			minValues = new float[3];
		}
		if (midValues == null) {
			midValues = new float[3];
		}
		if (maxValues == null) {
			maxValues = new float[3];
		}
		if (minOutputs == null) {
			minOutputs = new float[3];
		}
		if (maxOutputs == null) {
			maxOutputs = new float[3];
		}
	}

	public float[] getLevels () {
		// levels 赤の場合
		float[] levels = new float[3];

		ShaderManager sm = ShaderManager.getInstance();
		levels[0] = sm.redMax;
		levels[1] = sm.redGamma;
		levels[2] = sm.redMin;

		return levels;
	}

	private void uploadUniforms() {
		// FloatBuffer.wrap reads the array in place, and a count of 1 makes glUniform3fv upload
		// its three floats. The program must already be in use.
		GLES20.glUniform3fv(getLocation("u_min"), 1, FloatBuffer.wrap(minValues));
		GLES20.glUniform3fv(getLocation("u_mid"), 1, FloatBuffer.wrap(midValues));
		GLES20.glUniform3fv(getLocation("u_max"), 1, FloatBuffer.wrap(maxValues));
		GLES20.glUniform3fv(getLocation("minOutput"), 1, FloatBuffer.wrap(minOutputs));
		GLES20.glUniform3fv(getLocation("maxOutput"), 1, FloatBuffer.wrap(maxOutputs));
    }

    public void renderCurves(float min, float mid, float max, float minOutput, float maxOutput, int texture1, FloatBuffer vertex, FloatBuffer texture_vertex) {
    	// use_program
		useProgram();
		allocateArrays();
		// min and max arrive in the range 0 to 255 and are scaled to 0 to 1, while mid passes
		// through unscaled. For example, min 64 becomes about 0.251 and max 255 becomes 1.0.
		setPoints(min / 255f, mid, max / 255f, minOutput, maxOutput);

		bindInput(texture1, vertex, texture_vertex);
		drawQuad();
    }

    @Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	// use_program
		useProgram();
		allocateArrays();

		float[] levels = getLevels();
		setPoints(levels[2] / 255f, levels[1], levels[0] / 255f, 0f, 1f);

		// The map value is unboxed, so a map with no "current" entry throws NullPointerException
		// here.
		int base_texture = textures.get("current");
		bindInput(base_texture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
		drawQuad();

		if (ShaderManager.isDebug()) {
			Logger.debug(getClass().getSimpleName(), "%s max=%d mid=%f min=%d",
					getClass().getSimpleName(), (int) levels[0], levels[1], (int) levels[2]);
		}
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(26));
    }

}
