/*
 * Draws a blend texture against a base texture with vertex code 0 and fragment code 52, each with
 * its own coordinate buffer.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;

import calvizo.core.exception.CoreException;

public class ShaderImageMask extends Shader{
	public ShaderImageMask() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(0), ShaderCodes.getFragmentShaderCode(52));
	}

	public void draw(int baseTextureId, int blendTextureId, FloatBuffer cubeBuffer,
			FloatBuffer textureCubeBuffer_base, FloatBuffer textureCubeBuffer_item) {
		useProgram();
		// Alpha blending merges the output with what is already in the target, weighted by source
		// alpha. It is switched off after the draw so later shaders draw unblended. The recipe
		// path calls drawBlend without this toggle.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		setParameterBlend(baseTextureId, blendTextureId, cubeBuffer, textureCubeBuffer_base, textureCubeBuffer_item);
		draw();
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		drawBlend(dto, textureMap);
	}
}
