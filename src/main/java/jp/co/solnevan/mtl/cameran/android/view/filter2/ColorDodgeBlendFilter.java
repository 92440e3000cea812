/*
 * Two-input blend pass. applyRecipe forwards to applyRecipeWithImage in the base class, so this
 * class differs from its siblings only in the shader pair configure links.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class ColorDodgeBlendFilter extends GlFilter {

    public ColorDodgeBlendFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(21));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }

}
