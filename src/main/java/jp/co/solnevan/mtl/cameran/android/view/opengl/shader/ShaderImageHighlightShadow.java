/*
 * Adjusts one texture with two uniforms, shadows and highlights, using vertex code 1 and fragment
 * code 12. Values come from the caller or from the recipe dto. In the dto path the image is the
 * "current" texture in the map, drawn over the shared vertex and map coordinate buffers.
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

public class ShaderImageHighlightShadow extends Shader {

	public ShaderImageHighlightShadow() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(1), ShaderCodes.getFragmentShaderCode(12));
	}

	public void draw(float shadows, float highlights, int imageTextureId, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		// Both uniforms are set after useProgram, since glUniform1f writes into the program in
		// use; their order does not matter.
		GLES20.glUniform1f(getHandle("shadows"), shadows);
		GLES20.glUniform1f(getHandle("highlights"), highlights);
		setParameter(imageTextureId, cubeBuffer, textureCubeBuffer);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		useProgram();

		float shadows = dto.getShadows();
		float highlights = dto.getHighlights();

		// シェーダ設定
		GLES20.glUniform1f(getHandle("shadows"), shadows);
		GLES20.glUniform1f(getHandle("highlights"), highlights);

		// パラメータ設定
		setParameter(textureMap.get("current"), GLES20Util.getVertexBuffer(),
				GLES20Util.getCoordBufferFromMap(1));

		// draw
		draw();

		// Logging happens only in debug mode and records both values after the draw call has been
		// issued.
		if (ShaderManager.isDebug()) {
			Logger.debug(this.getClass().getSimpleName(), "%s shadows=%f highlights=%f", this.getClass().getSimpleName(),
					shadows, highlights);
		}
	}
}
