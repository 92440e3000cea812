/*
 * Single-input pass with a blur size and per-axis texel offsets set by the caller.
 * renderGaussianBlur selects the program, sets the three uniforms, binds the texture with the
 * given buffers and draws one quad; the class adds no recipe path of its own.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

public class BoxBlurFilter extends GlFilter {

	public BoxBlurFilter() throws CoreException {
		super();
	}

	public void configure() {
		linkProgram(jniShader.getShaderCode(3), jniShader.getExtendedShaderCode(20));
	}

	public void renderGaussianBlur(float blurSize, float texelWidthOffset, float texelHeightOffset,
			int textureId, FloatBuffer position, FloatBuffer texcord) {
		useProgram();
		GLES20.glUniform1f(getLocation("blurSize"), blurSize);
		GLES20.glUniform1f(getLocation("texelWidthOffset"), texelWidthOffset);
		GLES20.glUniform1f(getLocation("texelHeightOffset"), texelHeightOffset);
		bindInput(textureId, position, texcord);
		drawQuad();
	}
}
