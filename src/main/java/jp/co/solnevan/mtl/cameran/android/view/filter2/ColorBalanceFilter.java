/*
 * Applies a per-channel colour balance to the working image. It reads nine values from the recipe,
 * one for each of red, green and blue in dark, mid and bright ranges, plus a ratio. applyRecipe
 * writes each of the ten values to its own float uniform, then binds the "current" texture with
 * the full-quad buffers and draws once, logging in debug mode.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class ColorBalanceFilter extends GlFilter {

    public ColorBalanceFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(35));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto sourceDto,
            HashMap<String, Integer> textureIdMap) {

        useProgram();

        // Each channel is read as a dark, mid and bright triple, and each value goes to the
        // uniform with the matching Dark, Mid or Bri suffix.
        float redCyanDark = sourceDto.getColorBlanceRedDark();
        float redCyanMid = sourceDto.getColorBlanceRedMid();
        float redCyanBright = sourceDto.getColorBlanceRedBright();

        float genrerMagentaDark = sourceDto.getColorBlanceGreenDark();
        float genrerMagentaMid = sourceDto.getColorBlanceGreenMid();
        float genrerMagentaBright = sourceDto.getColorBlanceGreenBright();

        float blueYellowDark = sourceDto.getColorBlanceBlueDark();
        float blueYellowMid = sourceDto.getColorBlanceBlueMid();
        float blueYellowBright = sourceDto.getColorBlanceBlueBright();

        // The ratio is the tenth value and is sent to its uniform as it is.
        float ratio = sourceDto.getRatio();

        // All uniforms are written after useProgram so they land in this program, and before
        // drawQuad so the draw sees them.
        GLES20.glUniform1f(getLocation("redDark"), redCyanDark);
        GLES20.glUniform1f(getLocation("redMid"), redCyanMid);
        GLES20.glUniform1f(getLocation("redBri"), redCyanBright);
        GLES20.glUniform1f(getLocation("greenDark"), genrerMagentaDark);
        GLES20.glUniform1f(getLocation("greenMid"), genrerMagentaMid);
        GLES20.glUniform1f(getLocation("greenBri"), genrerMagentaBright);
        GLES20.glUniform1f(getLocation("blueDark"), blueYellowDark);
        GLES20.glUniform1f(getLocation("blueMid"), blueYellowMid);
        GLES20.glUniform1f(getLocation("blueBri"), blueYellowBright);
        GLES20.glUniform1f(getLocation("ratio"), ratio);
        bindInput(textureIdMap.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
        drawQuad();

        // The nine balance values are cast to int for the %d slots, so the log shows them
        // truncated toward zero: 12.7 prints as 12 and -3.9 as -3. Only ratio keeps its fraction.
        if (ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(),
                    "%s red=%d/%d/%d green=%d/%d/%d blue=%d/%d/%d ratio=%f", getClass()
                            .getSimpleName(), (int) redCyanDark, (int) redCyanMid,
                    (int) redCyanBright, (int) genrerMagentaDark, (int) genrerMagentaMid,
                    (int) genrerMagentaBright, (int) blueYellowDark, (int) blueYellowMid,
                    (int) blueYellowBright, ratio);
        }
    }
}
