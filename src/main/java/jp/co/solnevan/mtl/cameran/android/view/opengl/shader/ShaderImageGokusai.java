/*
 * Builds its program from vertex code 1 and fragment code 11 of ShaderCodes and draws one texture
 * with a single alpha uniform. Callers either pass alpha, texture id and buffers directly, or pass
 * a recipe dto whose alpha is used with the "current" texture from the map and the shared vertex
 * and map coordinate buffers.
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

public class ShaderImageGokusai extends Shader {

	public ShaderImageGokusai() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(1), ShaderCodes.getFragmentShaderCode(11));
	}

	public void draw(float alpha, int imageTextureId, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		// The uniform is written only after useProgram because glUniform1f sets values on the
		// program that is currently in use.
		GLES20.glUniform1f(getHandle("alpha"), alpha);
		setParameter(imageTextureId, cubeBuffer, textureCubeBuffer);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		useProgram();

		float alpha = dto.getAlpha();

		// シェーダ設定
		GLES20.glUniform1f(getHandle("alpha"), alpha);

		// パラメータ設定
		setParameter(textureMap.get("current"), GLES20Util.getVertexBuffer(),
				GLES20Util.getCoordBufferFromMap(1));

		// draw
		draw();

		if (ShaderManager.isDebug()) {
			Logger.debug(this.getClass().getSimpleName(), "%s alpha=%f", this.getClass().getSimpleName(),
					alpha);
		}
	}
}
