/*
 * Draws one texture through vertex code 1 and fragment code 24 and sets no uniforms of its own,
 * only the texture and buffers.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;

import calvizo.core.exception.CoreException;

public class ShaderImageGrayscale extends Shader {

	public ShaderImageGrayscale() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(1), ShaderCodes.getFragmentShaderCode(24));
	}

	public void draw(int imageTextureId, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		setParameter(imageTextureId, cubeBuffer, textureCubeBuffer);
		draw();
	}

	@Override
	public void draw(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureMap) {
		// Adds nothing to the recipe path, so the inherited draw handles the dto and texture map.
		super.draw(dto, textureMap);
	}
}
