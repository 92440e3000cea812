/*
 * Pairs the shared vertex shader with one fixed extended fragment shader. Recipe drawing is fully
 * delegated to applyRecipeWithAlpha, which sets alphaPercent, binds two textures and draws.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class CurveFilterE extends GlFilter {

    public CurveFilterE() throws CoreException {
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0),
                jniShader.getExtendedShaderCode(43));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        this.applyRecipeWithAlpha(dto, textureObjectMap);
    }

}
