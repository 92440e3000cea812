/*
 * Adjusts the saturation of one input texture through a single float uniform. applyRecipe takes
 * the value from the DTO and draws the "current" texture over the full-screen buffers.
 * drawWithSaturation takes the value, texture and buffers from the caller. Both set the uniform
 * after useProgram.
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

public class SaturationFilter extends GlFilter {

    public SaturationFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(
                jniShader.getShaderCode(1),
                jniShader.getExtendedShaderCode(6));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        this.useProgram();
        float saturation = dto.getSaturation();

        GLES20.glUniform1f(this.getLocation("saturation"), saturation);

        // A missing "current" entry unboxes null and throws NullPointerException before the quad
        // is drawn.
        this.bindInput(textureObjectMap.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));

        this.drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s saturation=%f", getClass().getSimpleName(), saturation);
        }
    }

    /**
     * Serves callers outside the recipe flow that supply their own texture and buffers.
     * configure() must already have linked the program.
     */
    public void drawWithSaturation(float saturation, int texture1, FloatBuffer vertexBuffer, FloatBuffer texCoord1Buffer) {
        this.useProgram();
        GLES20.glUniform1f(this.getLocation("saturation"), saturation);
        super.bindInput(texture1, vertexBuffer, texCoord1Buffer);
        this.drawQuad();
    }
}
