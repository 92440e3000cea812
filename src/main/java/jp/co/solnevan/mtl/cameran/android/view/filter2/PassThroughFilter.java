/*
 * Supplies only a linked program for GlFilter's rendering. applyRecipe adds nothing and defers
 * entirely to the inherited implementation, so the shader sources chosen in configure are the only
 * behaviour this class sets.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

/**
 * Opengl標準.
 *
 */
public class PassThroughFilter extends GlFilter {

	public PassThroughFilter() throws CoreException {
        super();
    }
	
	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	super.applyRecipe(recipe, textures);
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(24));
	}

}
