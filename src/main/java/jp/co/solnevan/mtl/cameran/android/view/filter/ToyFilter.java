/*
 * Applies a two-pass look to a frame in place. A levels pass with fixed parameters writes into
 * firstTarget, then a two-input pass combines that with one lookup texture and writes back into
 * the caller's buffer. setupRenderer fetches and configures both shaders and loads the texture.
 * onSurfaceChanged sizes the off-screen buffers and must run before render, and release frees them
 * along with the texture.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class ToyFilter extends FilterRenderer {

    private LevelsFilter vignetteEffect;
    private TwoInputFilterB softLightEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer lutCoordBuffer;

    /**
     * Only slot 1 holds a texture. Slot 0 stays 0, which glDeleteTextures ignores, so release can
     * delete the whole array.
     */
    private final int[] lutTextureIds = new int[2];

    public ToyFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(final Context context) {
        lutTextureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.toy_filter01);
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        vignetteEffect = (LevelsFilter) manager.getShader(LevelsFilter.class.getName());
        softLightEffect = (TwoInputFilterB) manager.getShader(TwoInputFilterB.class.getName());
        vignetteEffect.configure();
        softLightEffect.configure();
        loadTextures(context);
    }

    @Override
    public void render(CurveLutBuffer target) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        // The lookup coordinates follow the inherited frameIndex and are fetched again on each
        // frame, so changing frameIndex changes how the lookup image is sampled on the next
        // render.
        lutCoordBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);
        if (!enabled) {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            // Reads the caller's buffer while it is still unmodified. Only the following pass
            // writes to it.
            vignetteEffect.renderLevels(216.0f,1.58f,53.0f,target.getTexture(0),vertexBuffer,
                    texCoordBuffer);
            target.bind();
            target.attachTexture(0);
            // The lookup texture is sampled through lutCoordBuffer, while the image from
            // firstTarget uses the plain texture coordinates.
            softLightEffect.drawWithTwoInputs(firstTarget.getTexture(0), lutTextureIds[1], vertexBuffer, texCoordBuffer,
                    lutCoordBuffer);
        } else {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            vignetteEffect.renderLevels(216.0f,1.58f,53.0f,target.getTexture(0),vertexBuffer,
                    texCoordBuffer);
            target.bind();
            target.attachTexture(0);
            softLightEffect.drawWithTwoInputs(firstTarget.getTexture(0), lutTextureIds[1], vertexBuffer, texCoordBuffer,
                    lutCoordBuffer);
        }
    }

    @Override
    public void release() {
        prepared = false;
        firstTarget.release();
        secondTarget.release();
        GLES20.glDeleteTextures(lutTextureIds.length, lutTextureIds, 0/*offset*/);
    }

    @Override
    protected String[] getNormalFileNames() {
        return null;
    }

    @Override
    protected String[] getFaceFileNames() {
        return null;
    }
}
