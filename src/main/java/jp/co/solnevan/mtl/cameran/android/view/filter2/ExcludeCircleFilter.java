/*
 * Draws two textures through a shader driven by a circle. renderExcludeCircle sets the radius, the
 * point and the aspect ratio as uniforms, then binds both textures with separate
 * texture-coordinate buffers and draws a quad. The caller provides every value and buffer, since
 * there is no recipe path.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import calvizo.core.exception.CoreException;

/**
 * ExcludeCircle
 *
 */
public class ExcludeCircleFilter extends GlFilter {

	public ExcludeCircleFilter() throws CoreException {
        super();
    }
	
	public void renderExcludeCircle(float radius, float pointX, float pointY, float aspectRatio, int textureId, int textureId2, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer,  FloatBuffer texCoordBuffer2) {
    	// use_program
		useProgram();

		// set uniform
		int excludeCircleRadiusLoc = getLocation("excludeCircleRadius");
		GLES20.glUniform1f(excludeCircleRadiusLoc, radius);
		
		int excludeCirclePointLoc = getLocation("excludeCirclePoint");
		GLES20.glUniform2f(excludeCirclePointLoc, pointX, pointY);

		int aspectRatioLoc = getLocation("aspectRatio");
		GLES20.glUniform1f(aspectRatioLoc, aspectRatio);

		// texture2
		bindTwoInputs(textureId, textureId2, vertexBuffer, texCoordBuffer, texCoordBuffer2);
		drawQuad();
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(17));
	}

}
