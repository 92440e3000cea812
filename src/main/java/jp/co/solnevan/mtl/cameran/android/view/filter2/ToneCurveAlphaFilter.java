/*
 * Blends the "current" texture with a named image under the recipe alpha, and also samples a third
 * texture chosen by the recipe's tone-curve id. bindTwoInputs fills texture units 0 and 1, so the
 * tone-curve texture goes to unit 2. The debug log records both the tone-curve id and the texture
 * handle it resolved to.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class ToneCurveAlphaFilter extends GlFilter {

    public ToneCurveAlphaFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0),
                jniShader.getExtendedShaderCode(48));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        useProgram();
        float alpha = dto.getAlpha();
        GLES20.glUniform1f(this.getLocation("alphaPercent"), alpha);


        int currentTexture = textureObjectMap.get("current");
        String imageName = dto.getImageName();
        int maskTexture = textureObjectMap.get(imageName);
        this.bindTwoInputs(currentTexture, maskTexture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1), GlTextureHelper
                .getCoordBufferFromDto(dto));



        // Bind the lookup texture to unit 2
        String toneCurveId = dto.getToneCurveId();
        // The map must hold an entry for the tone-curve id, because a missing key unboxes null and
        // throws NullPointerException. This binding must come after bindTwoInputs and before
        // drawQuad, since glActiveTexture changes which unit the next bind targets.
        int toneCurveTexture = textureObjectMap.get(toneCurveId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
        GLES20.glUniform1i(getLocation("toneCurveTexture"), 2);

        drawQuad();


        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s alpha=%f texture2=%s toneCurve(tid/id)=%s/%d", getClass().getSimpleName(), alpha, imageName, toneCurveId, toneCurveTexture);
        }
    }

}
