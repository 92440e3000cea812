package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

/**
 * Two-input blend on the shared applyRecipeWithImage path. Its behaviour differs from similar
 * blends only by the fragment shader.
 */
public class DarkenBlendFilter extends GlFilter {

	public DarkenBlendFilter() throws CoreException {
		super();
	}

    public void configure() {
        linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(30));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto, HashMap<String, Integer> textures) {
        applyRecipeWithImage(recipeDto, textures);
    }

}
