/*
 * Two-input blend pass. Recipe handling is delegated whole to the base class's
 * applyRecipeWithImage, and configure only picks the shader pair to link.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class ColorBurnBlendFilter extends GlFilter {

    public ColorBurnBlendFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(32));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }
}
