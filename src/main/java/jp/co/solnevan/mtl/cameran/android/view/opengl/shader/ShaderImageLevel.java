/*
 * Applies levels to one texture with vertex code 1 and fragment code 2, sending u_max, u_mid and
 * u_min as single floats. The recipe path takes each value from the dto when present and otherwise
 * from the shared ShaderManager singleton. It then draws the "current" texture over the shared
 * buffers.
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

public class ShaderImageLevel extends Shader {

	public ShaderImageLevel() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(1), ShaderCodes.getFragmentShaderCode(2));
	}

	public void draw(float max, float mid, float min, int imageTextureId, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		GLES20.glUniform1f(getHandle("u_max"), max);
		GLES20.glUniform1f(getHandle("u_mid"), mid);
		GLES20.glUniform1f(getHandle("u_min"), min);
		setParameter(imageTextureId, cubeBuffer, textureCubeBuffer);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		useProgram();

		ShaderManager shaderManager = ShaderManager.getInstance();
		// Each level falls back on its own, so a dto holding only a mid of 1.2 draws with 1.2 plus
		// the shared max and min from ShaderManager.
		float max = dto.hasLevelMax() ? dto.getLevelMax() : shaderManager.mLevelsMax;
		float mid = dto.hasLevelMid() ? dto.getLevelMid() : shaderManager.mLevelsMid;
		float min = dto.hasLevelMin() ? dto.getLevelMin() : shaderManager.mLevelsMin;

		// シェーダ設定
		GLES20.glUniform1f(getHandle("u_max"), max);
		GLES20.glUniform1f(getHandle("u_mid"), mid);
		GLES20.glUniform1f(getHandle("u_min"), min);

		// パラメータ設定
		setParameter(textureMap.get("current"), GLES20Util.getVertexBuffer(),
				GLES20Util.getCoordBufferFromMap(1));

		// draw
		draw();

		if (ShaderManager.isDebug()) {
			// max and min are logged cast to int, so 254.7 shows as 254, while mid keeps its
			// fraction.
			Logger.debug(this.getClass().getSimpleName(), "%s max=%d mid=%f min=%d", this.getClass().getSimpleName(),
					(int) max, mid, (int) min);
		}
	}
}
