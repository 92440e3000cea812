/*
 * Draws one texture with vertex code 4 and fragment code 25 after setting the texelWidth and
 * texelHeight uniforms. There is no recipe override, so the dto path is whatever Shader provides.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

public class ShaderImageMedian extends Shader {

	/** 中央値で、ぼかしたような様にする */
	public ShaderImageMedian() throws CoreException {
	}

	public void setProgram() {
		setProgram(ShaderCodes.getVertexShaderCode(4), ShaderCodes.getFragmentShaderCode(25));
	}

	public void draw(float texelWidth, float texelHeight, int imageTextureId, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer) {
		useProgram();
		GLES20.glUniform1f(getHandle("texelWidth"), texelWidth);
		GLES20.glUniform1f(getHandle("texelHeight"), texelHeight);
		setParameter(imageTextureId, cubeBuffer, textureCubeBuffer);
		draw();
	}
}
