/*
 * Tints one input texture through three per-channel float uniforms: red, green and blue. The
 * recipe path reads the values from the DTO and draws the "current" texture over the full-screen
 * buffers. drawWithColor takes the values, texture and buffers from the caller instead. Both set
 * the uniforms only after useProgram, since glUniform targets the current program.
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

public class ColorAdjustFilter extends GlFilter {

    public ColorAdjustFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(
                jniShader.getShaderCode(1),
                jniShader.getExtendedShaderCode(5));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        this.useProgram();
        float red = dto.getRed();
        float green = dto.getGreen();
        float blue = dto.getBlue();

        GLES20.glUniform1f(this.getLocation("red"), red);
        GLES20.glUniform1f(this.getLocation("green"), green);
        GLES20.glUniform1f(this.getLocation("blue"), blue);

        // The map must hold a "current" entry, because a missing one unboxes null into the int
        // parameter and throws NullPointerException.
        this.bindInput(textureObjectMap.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));

        this.drawQuad();

        // Logging runs after the draw and only in debug mode, so it cannot change the rendered
        // output.
        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s red=%f green=%f blue=%f", getClass().getSimpleName(), red, green, blue);
        }
    }

    public void drawWithColor(float red, float green, float blue, int texture1, FloatBuffer vertexBuffer, FloatBuffer texCoord1Buffer) {
        this.useProgram();
        GLES20.glUniform1f(this.getLocation("red"), red);
        GLES20.glUniform1f(this.getLocation("green"), green);
        GLES20.glUniform1f(this.getLocation("blue"), blue);
        super.bindInput(texture1, vertexBuffer, texCoord1Buffer);
        this.drawQuad();
    }

}
