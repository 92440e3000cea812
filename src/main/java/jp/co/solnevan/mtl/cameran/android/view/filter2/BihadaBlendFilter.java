/*
 * Two-input blend pass whose recipe handling is left entirely to the base class's
 * applyRecipeWithImage; this class only chooses which shader pair configure links.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class BihadaBlendFilter extends GlFilter {

    public BihadaBlendFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(27));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }
}
