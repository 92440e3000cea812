/*
 * Combines the working image with a second texture named by the recipe, using an intensity taken
 * from the recipe. applyRecipe selects the program, sets the intensity, binds "current" and the
 * named texture, draws one quad and logs in debug mode. The second texture samples with
 * coordinates built from the recipe rather than the shared buffer 1.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class UnsharpMaskFilter extends GlFilter {

    public UnsharpMaskFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(39));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto sourceDto,
            HashMap<String, Integer> textureIdMap) {
        useProgram();

        // The intensity is sent as read, with no clamping.
        float _intensity = sourceDto.getIntensity();

        GLES20.glUniform1f(getLocation("intensity"), _intensity);

        // The image name is the map key for the second texture; if the map has no such entry, that
        // lookup yields null.
        String imageName = sourceDto.getImageName();

        bindTwoInputs(
                textureIdMap.get("current"),
                textureIdMap.get(imageName),
                GlTextureHelper.getFullBuffer(),
                GlTextureHelper.getBuffer(1),
                GlTextureHelper.getCoordBufferFromDto(sourceDto)
                );
        drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.debug(getClass().getSimpleName(), "%s intensity=%f texture2=%s",
                    getClass().getSimpleName(), _intensity, imageName
                    );
        }
    }
}
