/*
 * Blends the current image with an image named by the dto through vertex code 0 and fragment code
 * 48. The dto alpha is sent as alphaPercent, and a tone curve texture named by the dto is also
 * sampled. There is only the recipe path, and all three textures are looked up in the map by key.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class ShaderImageMaskedToneCurveBlend extends Shader {

	public ShaderImageMaskedToneCurveBlend() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(0), ShaderCodes.getFragmentShaderCode(48));
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		useProgram();

		// パラメータ
		float alpha = dto.getAlpha();
		GLES20.glUniform1f(getHandle("alphaPercent"), alpha);

		// texture1 = 現在の画像, texture2 = dto の画像
		String textureId2 = dto.getImageName();
		setParameterBlend(textureMap.get("current"), textureMap.get(textureId2),
						GLES20Util.getVertexBuffer(), GLES20Util.getCoordBufferFromMap(1), GLES20Util.getCoordItemBuffer(dto));

		// トーンカーブ用テクスチャ
		String toneCurveId = dto.getToneCurveId();
		// Unboxing the map value throws NullPointerException if the tone curve id has no entry in
		// the map.
		int toneCurveTextreId = textureMap.get(toneCurveId);
		// The curve is bound on unit 2 and the sampler uniform gets the same index, 2; the two
		// must match. Unit 2 stays active after this method.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextreId);
		GLES20.glUniform1i(getHandle("toneCurveTexture"), 2);

		// Draw
		draw();

		if (ShaderManager.isDebug()) {
			Logger.debug(this.getClass().getSimpleName(), "%s alpha=%f texture2=%s toneCurve(tid/id)=%s/%d", 
					this.getClass().getSimpleName(), alpha, textureId2, toneCurveId, toneCurveTextreId);
		}
	}
}
