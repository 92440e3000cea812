/*
 * Two-input pass configured by the caller. setRadialParams sets a centre point, a blur size, an
 * aspect ratio and an angle, then binds the front and back textures with their own coordinate
 * buffers and draws one quad.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

public class GrainEffect extends GlFilter {

	public GrainEffect() throws CoreException {
		super();
	}
	
	public void configure() {
		linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(19));
	}

	/**
	 * It draws as well as setting uniforms, so each call renders a quad.
	 */
	public void setRadialParams(float centerX, float centerY, float blurSize, float aspect, float angle,
		int _front, int _back, FloatBuffer position, FloatBuffer texCord1, FloatBuffer texCord2) {
		useProgram();
		// centerX and centerY go together into one vec2 uniform.
		GLES20.glUniform2f(getLocation("excludeCenterPoint"), centerX, centerY);
		GLES20.glUniform1f(getLocation("excludeBlurSize"), blurSize);
		GLES20.glUniform1f(getLocation("aspectRatio"), aspect);
		GLES20.glUniform1f(getLocation("blurAngle"), angle);
        bindTwoInputs(_front, _back, position, texCord1, texCord2);
        drawQuad();
	}
}
