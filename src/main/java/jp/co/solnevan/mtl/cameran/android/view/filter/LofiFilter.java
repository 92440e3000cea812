/*
 * Applies a three-pass colour treatment to a frame in place. A levels pass with fixed parameters
 * runs first, then a pass that mixes in a first lookup texture, then a two-input pass that mixes
 * in a second. Two off-screen buffers, sized in onSurfaceChanged, carry the intermediate images,
 * so no pass reads the texture it writes, and the caller's target is written only by the last
 * pass. setupRenderer fetches and configures the three shaders from the ShaderManager and loads
 * the lookup textures. release frees both buffers and the textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlendPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class LofiFilter extends FilterRenderer {

    private LevelsFilter vignetteEffect;
    private BlendPass colorMatrixEffect;
    private TwoInputFilterB softLightEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer lutCoordBuffer;

    /**
     * Only slots 1 and 2 are filled by loadTextures. Slot 0 stays 0, which glDeleteTextures
     * ignores, so release can pass the whole array.
     */
    private final int[] lutTextureIds = new int[3];

    public LofiFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        // render binds both buffers as draw targets, so this must run before the first render.
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(final Context context) {
        lutTextureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.lofi_filter01);
        lutTextureIds[2] = GlTextureHelper.loadTexture(context, R.drawable.lofi_filter02);
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        vignetteEffect = (LevelsFilter) manager.getShader(LevelsFilter.class.getName());
        colorMatrixEffect = (BlendPass) manager.getShader(BlendPass.class.getName());
        softLightEffect = (TwoInputFilterB) manager.getShader(TwoInputFilterB.class.getName());
        vignetteEffect.configure();
        colorMatrixEffect.configure();
        softLightEffect.configure();
        loadTextures(context);
    }

    @Override
    public void render(CurveLutBuffer target) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        // The lookup texture coordinates depend on the inherited frameIndex and are fetched again
        // on each render, so a new frameIndex applies on the next call without another setup.
        lutCoordBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);
        if (!enabled) {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            // Pass 1 reads the caller's target while it is still unmodified and writes into
            // firstTarget.
            vignetteEffect.renderLevels(210.0f,1.43f,48.0f,target.getTexture(0),vertexBuffer,
                    texCoordBuffer);
            secondTarget.bind();
            secondTarget.attachTexture(0);
            // Pass 2 combines the levels result from firstTarget with lookup texture 1 into
            // secondTarget, sampling the lookup through lutCoordBuffer.
            colorMatrixEffect.renderTextures(firstTarget.getTexture(0), lutTextureIds[1], vertexBuffer,
                    texCoordBuffer, lutCoordBuffer);
            target.bind();
            target.attachTexture(0);
            // Pass 3 can write the caller's target now because its inputs are secondTarget and
            // lookup texture 2, not the target's own texture.
            softLightEffect.drawWithTwoInputs(secondTarget.getTexture(0), lutTextureIds[2], vertexBuffer, texCoordBuffer,
                    lutCoordBuffer);
        } else {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            vignetteEffect.renderLevels(210.0f,1.43f,48.0f,target.getTexture(0),vertexBuffer,
                    texCoordBuffer);
            secondTarget.bind();
            secondTarget.attachTexture(0);
            colorMatrixEffect.renderTextures(firstTarget.getTexture(0), lutTextureIds[1], vertexBuffer,
                    texCoordBuffer, lutCoordBuffer);
            target.bind();
            target.attachTexture(0);
            softLightEffect.drawWithTwoInputs(secondTarget.getTexture(0), lutTextureIds[2], vertexBuffer, texCoordBuffer,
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
