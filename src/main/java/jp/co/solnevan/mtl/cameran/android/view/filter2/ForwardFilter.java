/*
 * Renders two textures in a single pass with this filter's own linked program. renderPass
 * activates the program, binds both inputs with separate texture-coordinate buffers that share one
 * vertex buffer, and draws a quad. applyRecipe forwards the recipe and texture map unchanged to
 * the inherited applyRecipeWithImage.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

/**
 * 前描画
 *
 */
public class ForwardFilter extends GlFilter {

	public ForwardFilter() throws CoreException {
        super();
    }

	@Override
	public void applyRecipe(ApiResponseFilterRecipeDetailDto recipe, HashMap<String, Integer> textures) {
    	applyRecipeWithImage(recipe, textures);
    }

	public void renderPass(int texture1, int texture2, FloatBuffer vertex, FloatBuffer texture_vertex1, FloatBuffer texture_vertex2)  {
		// use_program
		useProgram();

		bindTwoInputs(texture1, texture2, vertex, texture_vertex1, texture_vertex2);
		drawQuad();
    }

	public void configure() {
		linkProgram(jniShader.getShaderCode(0), jniShader.getExtendedShaderCode(10));
	}

}
