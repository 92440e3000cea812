/*
 * Two-input pass driven by the caller. setFocusParams writes the top and bottom focus levels and
 * the fall-off rate, binds the front and back textures with separate coordinate buffers, and draws
 * one quad.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

public class TiltShiftFilter extends GlFilter {

	public TiltShiftFilter() throws CoreException {
		super();
	}
	
	public void configure() {
		linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(36));
	}

	/**
	 * Every call also draws, so it must run with the intended render target already bound.
	 */
	public void setFocusParams(float _topFocusLevel, float _bottomFocusLevel, float _focusFallOffRate,
		int _front, int _back,
		FloatBuffer position, FloatBuffer texCord1, FloatBuffer texCord2) {
		useProgram();
		GLES20.glUniform1f(getLocation("topFocusLevel"), _topFocusLevel);
		GLES20.glUniform1f(getLocation("bottomFocusLevel"), _bottomFocusLevel);
		GLES20.glUniform1f(getLocation("focusFallOffRate"), _focusFallOffRate);
        bindTwoInputs(_front, _back, position, texCord1, texCord2);
        drawQuad();
	}
}
