/*
 * Single-input pass driven by the caller rather than by a recipe. renderDistanceBlur selects the
 * program, sets distanceNormalizationFactor, blurSize and the two texel offsets, binds one texture
 * with the given position and coordinate buffers, and draws one quad.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

public class Bilateral2Filter extends GlFilter {

	public Bilateral2Filter() throws CoreException {
		super();
	}
	
	public void configure() {
		linkProgram(jniShader.getShaderCode(2), jniShader.getExtendedShaderCode(29));
	}
	
	/**
	 * There is no applyRecipe override, so recipe-driven calls get GlFilter's own behaviour.
	 */
	public void renderDistanceBlur(float norm, float blurSize, float texelWidthOffset, float texelHeightOffset,
			int textureId, FloatBuffer position, FloatBuffer texcord) {
		useProgram();
		GLES20.glUniform1f(getLocation("distanceNormalizationFactor"), norm);
		GLES20.glUniform1f(getLocation("blurSize"), blurSize);
		GLES20.glUniform1f(getLocation("texelWidthOffset"), texelWidthOffset);
		GLES20.glUniform1f(getLocation("texelHeightOffset"), texelHeightOffset);
		bindInput(textureId, position, texcord);
		drawQuad();
	}

}
