/*
 * Draws the working image through a second texture bound as toneCurveTexture, wiring the vertex
 * attributes and texture units by hand instead of through the base class's bind helpers.
 * applyRecipe looks up the second texture by the recipe's tone curve id; renderTextures takes both
 * ids from the caller. In both paths texture unit 0 carries inputImageTexture and unit 1 carries
 * toneCurveTexture, and each sampler uniform is set to its unit's index.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class BlurPass extends GlFilter {

    public BlurPass() throws CoreException {
		super();
	}

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(38));
	}
	
	public void renderTextures(int texture1, int texture2, FloatBuffer vertex, FloatBuffer tex)
	{
		useProgram();
		
		// Each vertex has two floats, tightly packed (stride 0), and is read directly from the
		// client-side buffer.
		GLES20.glVertexAttribPointer(getLocation("position"), 2, GLES20.GL_FLOAT, false, 0, vertex);
		GLES20.glEnableVertexAttribArray(getLocation("position"));
		GLES20.glVertexAttribPointer(getLocation("inputTextureCoordinate"), 2, GLES20.GL_FLOAT, false, 0, tex);
		GLES20.glEnableVertexAttribArray(getLocation("inputTextureCoordinate"));

        // A texture binds to whichever unit is active, so glActiveTexture must come before each
        // glBindTexture. The sampler uniform then receives the unit number, 0 here, not the
        // texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
        GLES20.glUniform1i(getLocation("inputImageTexture"), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(getLocation("toneCurveTexture"), 1);
        
		drawQuad();
	}



	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto,
			HashMap<String, Integer> textures) {

		useProgram();

		// Same wiring as renderTextures, with the full-quad positions and coordinate buffer 1 in
		// place of caller buffers.
		GLES20.glVertexAttribPointer(getLocation("position"), 2, GLES20.GL_FLOAT, false, 0, GlTextureHelper.getFullBuffer());
		GLES20.glEnableVertexAttribArray(getLocation("position"));
		GLES20.glVertexAttribPointer(getLocation("inputTextureCoordinate"), 2, GLES20.GL_FLOAT, false, 0, GlTextureHelper.getBuffer(1));
		GLES20.glEnableVertexAttribArray(getLocation("inputTextureCoordinate"));

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.get("current"));
		GLES20.glUniform1i(getLocation("inputImageTexture"), 0);

		// Unit 1 is made active before the curve lookup, so the following bind goes to it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		String curveName = recipeDto.getToneCurveId();
		// Unboxing to int throws NullPointerException when the map has no entry for this id, and
		// the quad is not drawn.
		int curve = textures.get(curveName);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curve);
		GLES20.glUniform1i(getLocation("toneCurveTexture"), 1);

		drawQuad();

		if(ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s toneCurve(tid/id)=%s/%d",
                    getClass().getSimpleName(), curveName, curve);
		}
	}
}
