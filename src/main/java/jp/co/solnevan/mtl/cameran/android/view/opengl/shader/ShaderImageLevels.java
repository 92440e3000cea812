/*
 * Applies level correction to each channel with vertex code 1 and fragment code 26. Five
 * three-element arrays hold the lower, middle and upper input levels and the output bounds for
 * each channel, indexed 0 red, 1 green, 2 blue. Each draw path allocates them, fills them through
 * setParam and uploads them as vec3 uniforms before drawing. The recipe path ignores the dto's
 * fields and reads its levels from getLevelParam, which subclasses can override.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/** レベル補正用シェーダー */
public class ShaderImageLevels extends Shader {

	private float[] vec3min;		// 下限
	private float[] vec3mid;		// 中間
	private float[] vec3max;		// 上限
	private float[] vec3minOutput;	// 最小出力
	private float[] vec3maxOutput;	// 最大出力

	public ShaderImageLevels() throws CoreException {
	}

	/**
	 * Allocates each array only once and reuses it on later draws. It must run before any setter,
	 * which would otherwise throw NullPointerException on a null array.
	 */
	private void init() {
		if (vec3min == null) {
			vec3min = new float[3];
		}
		if (vec3mid == null) {
			vec3mid = new float[3];
		}
		if (vec3max == null) {
			vec3max = new float[3];
		}
		if (vec3minOutput == null) {
			vec3minOutput = new float[3];
		}
		if (vec3maxOutput == null) {
			vec3maxOutput = new float[3];
		}
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(1), ShaderCodes.getFragmentShaderCode(26));
	}

	private void setBlue(float min, float mid, float max, float minOutput, float maxOutput) {
		vec3min[2] = min;
		vec3mid[2] = mid;
		vec3max[2] = max;
		vec3minOutput[2] = minOutput;
		vec3maxOutput[2] = maxOutput;
		updateUniforms();
	}

	private void setGreen(float min, float mid, float max, float minOutput, float maxOutput) {
		vec3min[1] = min;
		vec3mid[1] = mid;
		vec3max[1] = max;
		vec3minOutput[1] = minOutput;
		vec3maxOutput[1] = maxOutput;
		updateUniforms();
	}

	/**
	 * Writes the same five values into all three channels, so red, green and blue get an equal
	 * correction. Each channel setter uploads as it goes, and the last upload sends the finished
	 * arrays.
	 */
	private void setParam(float min, float mid, float max, float minOutput, float maxOutput) {
		setRed(min, mid, max, minOutput, maxOutput);
		setGreen(min, mid, max, minOutput, maxOutput);
		setBlue(min, mid, max, minOutput, maxOutput);
		updateUniforms();
	}

	private void setRed(float min, float mid, float max, float minOutput, float maxOutput) {
		vec3min[0] = min;
		vec3mid[0] = mid;
		vec3max[0] = max;
		vec3minOutput[0] = minOutput;
		vec3maxOutput[0] = maxOutput;
		updateUniforms();
	}

	/**
	 * Wraps the arrays directly and sends them to the program in use, so it is only valid after
	 * useProgram.
	 */
	private void updateUniforms() {
		GLES20.glUniform3fv(getHandle("u_min"), 1, FloatBuffer.wrap(vec3min));
		GLES20.glUniform3fv(getHandle("u_mid"), 1, FloatBuffer.wrap(vec3mid));
		GLES20.glUniform3fv(getHandle("u_max"), 1, FloatBuffer.wrap(vec3max));
		GLES20.glUniform3fv(getHandle("minOutput"), 1, FloatBuffer.wrap(vec3minOutput));
		GLES20.glUniform3fv(getHandle("maxOutput"), 1, FloatBuffer.wrap(vec3maxOutput));
	}

	public void draw(float min, float mid, float max, float minOutput, float maxOutput,
			int imageTextureid, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		init();
		// Only min and max are divided by 255, turning 0–255 levels into 0–1 shader units: 16
		// becomes about 0.063 and 235 about 0.922. mid and both outputs pass through unchanged.
		setParam(min / 255.f, mid, max / 255.f, minOutput, maxOutput);
		setParameter(imageTextureid, cubeBuffer, textureCubeBuffer);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		useProgram();
		init();

		float[] levelParam = getLevelParam();
		float min = levelParam[2];
		float mid = levelParam[1];
		float max = levelParam[0];
		// On this path the output range is fixed to the full 0 to 1 span.
		float minOutput = 0f;
		float maxOutput = 1f;

		// シェーダ設定
		setParam(min / 255.f, mid, max / 255.f, minOutput, maxOutput);

		// パラメータ設定
		setParameter(textureMap.get("current"), GLES20Util.getVertexBuffer(),
				GLES20Util.getCoordBufferFromMap(1));

		// draw
		draw();

		if (ShaderManager.isDebug()) {
			Logger.debug(this.getClass().getSimpleName(), "%s max=%d mid=%f min=%d", this.getClass().getSimpleName(), 
					(int) max, mid, (int) min);
		}
	}

	/** [0]=上限, [1]=中間, [2]=下限 */
	public float[] getLevelParam() {
		ShaderManager shaderManager = ShaderManager.getInstance();

		float[] out = new float[3];
		out[0] = shaderManager.mLevelsMax;
		out[1] = shaderManager.mLevelsMid;
		out[2] = shaderManager.mLevelsMin;

		return out;
	}
}
