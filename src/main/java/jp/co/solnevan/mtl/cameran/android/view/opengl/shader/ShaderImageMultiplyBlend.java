/*
 * Blends two textures with vertex code 0 and fragment code 3. Callers pass two texture ids, one
 * vertex buffer, and coordinate buffers for the base and item textures. The recipe path hands the
 * dto and map straight to the inherited drawBlend.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;

import calvizo.core.exception.CoreException;

public class ShaderImageMultiplyBlend extends Shader {

	public ShaderImageMultiplyBlend() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(0), ShaderCodes.getFragmentShaderCode(3));
	}

	public void draw(int imageTextureId1, int imageTextureId2, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer_base, FloatBuffer textureCubeBuffer_item) {
		useProgram();
		setParameterBlend(imageTextureId1, imageTextureId2, cubeBuffer, textureCubeBuffer_base, textureCubeBuffer_item);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		drawBlend(dto, textureMap);
	}
}
