/*
 * Runs one blur draw over a texture the caller chooses. renderBlur activates the program, sets the
 * blur size and the two texel offsets as float uniforms, then binds the texture with the caller's
 * vertex and texture-coordinate buffers and draws a quad. The class does not override applyRecipe,
 * so every value here comes from the caller.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

/**
 * Blur
 *
 */
public class BlurFilter extends GlFilter {

	public BlurFilter() throws CoreException {
        super();
    }
	
	public void renderBlur(float blurSize, 
			float texelWidthOffset,
			float texelHeightOffset,
			int texture1,
			FloatBuffer vertex, FloatBuffer texture_vertex) {
    	// use_program
		useProgram();

		// set uniform
		int blurSizeLoc = getLocation("blurSize");
		GLES20.glUniform1f(blurSizeLoc, blurSize);
		
		int texelWidthOffsetLoc = getLocation("texelWidthOffset");
		GLES20.glUniform1f(texelWidthOffsetLoc, texelWidthOffset);
		
		int texelHeightOffsetLoc = getLocation("texelHeightOffset");
		GLES20.glUniform1f(texelHeightOffsetLoc, texelHeightOffset);

		bindInput(texture1, vertex, texture_vertex);
		drawQuad();
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(2), jniShader.getExtendedShaderCode(18));
	}

}
