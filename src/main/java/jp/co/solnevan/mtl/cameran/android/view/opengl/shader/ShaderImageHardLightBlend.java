/*
 * Blends two textures with vertex code 0 and fragment code 15. The direct path takes two texture
 * ids, one vertex buffer and a coordinate buffer for each texture. The recipe path hands
 * everything to the inherited drawBlend.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;

import calvizo.core.exception.CoreException;

public class ShaderImageHardLightBlend extends Shader {

	public ShaderImageHardLightBlend() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(0), ShaderCodes.getFragmentShaderCode(15));
	}

	public void draw(int textureId1, int textureId2, FloatBuffer cubeBuffer1, FloatBuffer textureCubeBuffer1, FloatBuffer textureCubeBuffer2) {
		useProgram();
		setParameterBlend(textureId1, textureId2, cubeBuffer1, textureCubeBuffer1, textureCubeBuffer2);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		drawBlend(dto, textureMap);
	}
}
