/*
 * Draws one input texture through a fixed shader pair with no uniforms of its own. The recipe path
 * reuses GlFilter's default single-texture draw, and drawWithInput does the same with a texture
 * and buffers chosen by the caller.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import calvizo.core.exception.CoreException;

public class SingleInputFilter extends GlFilter {

    public SingleInputFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(
                jniShader.getShaderCode(1),
                jniShader.getExtendedShaderCode(4));
    }

    @Override
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        super.applyRecipe(dto, textureObjectMap);
    }

    public void drawWithInput(int texture1, FloatBuffer vertexBuffer, FloatBuffer texCoord1Buffer) {
        this.useProgram();
        super.bindInput(texture1, vertexBuffer, texCoord1Buffer);
        this.drawQuad();
    }
}
