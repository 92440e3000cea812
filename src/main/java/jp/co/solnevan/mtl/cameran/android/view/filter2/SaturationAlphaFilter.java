/*
 * Blends the "current" texture with a named image texture under the recipe's alpha, following the
 * same steps as applyRecipeWithAlpha. The difference is that the alpha is sent through
 * setAlphaUniform. That helper reads the GL renderer string on every draw and sends 0 instead of
 * the recipe alpha when the string matches one of a fixed list of renderers.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SaturationAlphaFilter extends GlFilter {
    public SaturationAlphaFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0),
                jniShader.getExtendedShaderCode(45));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        useProgram();

        float alpha = dto.getAlpha();
        // This must follow useProgram so the uniform reaches this filter's program rather than a
        // previous one.
        setAlphaUniform(alpha);

        int currentTexture = textureObjectMap.get("current");
        String imageName = dto.getImageName();
        int maskTexture = textureObjectMap.get(imageName);
        this.bindTwoInputs(currentTexture, maskTexture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1), GlTextureHelper
                .getCoordBufferFromDto(dto));

        drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s alpha=%f texture2=%s", getClass().getSimpleName(), alpha, imageName);
        }
    }

    /*** SaturationAlphaFilter uniform alpha value  */
    private void setAlphaUniform(float alpha) {
        // The renderer is queried at draw time, so a GL context must be current, and a null result
        // falls back to the recipe alpha. Matching uses exact string equality, so any name
        // differing by even one character also gets the recipe alpha. Example: with alpha 0.6, a
        // listed renderer receives 0.0 and every other renderer receives 0.6.
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        if (renderer == null) {
            GLES20.glUniform1f(this.getLocation("alphaPercent"), alpha);
        }
        // 以下のGPUではalphaPercentを0にする
        else if (renderer.equals("NVIDIA Tegra") ||
                renderer.equals("PowerVR SGX 530") ||
                renderer.equals("PowerVR SGX 540") ||
                renderer.equals("PowerVR SGX 543MP") ||
                renderer.equals("Mali-400 MP"))
        {
            GLES20.glUniform1f(this.getLocation("alphaPercent"), 0.0f);
        } else {
            GLES20.glUniform1f(this.getLocation("alphaPercent"), alpha);
        }
    }

}
