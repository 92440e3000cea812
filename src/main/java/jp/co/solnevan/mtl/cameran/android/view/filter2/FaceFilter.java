/*
 * Single-input pass with no uniforms of its own. applyRecipe ignores the recipe's fields, draws
 * the "current" texture through the linked shader with the full-quad buffers, and in debug mode
 * logs only the class name.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class FaceFilter extends GlFilter {

  public FaceFilter() throws CoreException {
    super();
  }

  public void configure() {
    linkProgram(jniShader.getShaderCode(1), jniShader.getExtendedShaderCode(13));
  }

@Override
public void applyRecipe(ApiResponseFilterRecipeDetailDto recipeDto,
		HashMap<String,Integer> textures) {
		useProgram();
		
	    // Nothing is set before binding, so all the shader uses comes from the texture and the
	    // linked code.
	    bindInput(textures.get("current"), GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));
	    drawQuad();
	    
	    if (ShaderManager.isDebug()) {
	        Logger.debug(getClass().getSimpleName(), "%s", getClass().getSimpleName());

	    }
}
}
