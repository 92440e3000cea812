/*
 * Applies a three-pass colour treatment to a frame in place. A levels pass with fixed parameters
 * runs first, then a pass that combines the result with a first lookup texture, then a two-input
 * pass that combines that with a second. The intermediate images move through two off-screen
 * buffers sized in onSurfaceChanged, so no pass samples the texture it draws into, and the
 * caller's buffer is overwritten only at the end. setupRenderer fetches and configures the shaders
 * and loads both lookup textures, and release frees the buffers and textures.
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

public class WarmFilter extends FilterRenderer {

    private LevelsFilter vignetteEffect;
    private BlendPass colorMatrixEffect;
    private TwoInputFilterB softLightEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer lutCoordBuffer;

    /**
     * Slots 1 and 2 hold the lookup textures. Slot 0 is never loaded and stays 0, which
     * glDeleteTextures skips.
     */
    private final int[] lutTextureIds = new int[3];

    public WarmFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        // render binds both buffers as draw targets, so this call must come before the first
        // render.
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(final Context context) {
        lutTextureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.warm_filter01);
        lutTextureIds[2] = GlTextureHelper.loadTexture(context, R.drawable.warm_filter02);
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled =  enabled;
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
        // Each render fetches the geometry again and picks the lookup coordinates by the inherited
        // frameIndex, so a new frameIndex applies on the next call without another setup.
        lutCoordBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);
        if (!enabled) {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            // The first pass reads the original frame from the caller's buffer into firstTarget.
            vignetteEffect.renderLevels(244.0f,1.45f,17.0f,target.getTexture(0),vertexBuffer,
                    texCoordBuffer);
            secondTarget.bind();
            secondTarget.attachTexture(0);
            // The second pass reads firstTarget and lookup texture 1 and writes secondTarget,
            // sampling the lookup through lutCoordBuffer.
            colorMatrixEffect.renderTextures(firstTarget.getTexture(0), lutTextureIds[1], vertexBuffer,
                    texCoordBuffer, lutCoordBuffer);
            target.bind();
            target.attachTexture(0);
            // The last pass writes the caller's buffer from secondTarget and lookup texture 2, so
            // the frame is replaced only after every read of it is done.
            softLightEffect.drawWithTwoInputs(secondTarget.getTexture(0), lutTextureIds[2], vertexBuffer, texCoordBuffer,
                    lutCoordBuffer);
        } else {
            firstTarget.bind();
            firstTarget.attachTexture(0);
            vignetteEffect.renderLevels(244.0f,1.45f,17.0f,target.getTexture(0),vertexBuffer,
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
