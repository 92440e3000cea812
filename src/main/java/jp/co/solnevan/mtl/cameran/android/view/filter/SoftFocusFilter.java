/*
 * Runs a frame through a gamma pass with parameter 1.0, a levels pass with fixed parameters and a
 * final single-input overlay pass, writing the result back into the frame. Two off-screen buffers,
 * sized in onSurfaceChanged, hold the intermediate images, and only the last pass writes the
 * caller's buffer. No textures are loaded, so release frees only the two buffers.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GammaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.OverlayEffect;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class SoftFocusFilter extends FilterRenderer {

    private GammaFilter curveEffect;
    private LevelsFilter overlayEffect;
    private OverlayEffect blendEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public SoftFocusFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        // render binds both buffers as draw targets, so their sizes must be set here before the
        // first render.
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(final Context context) {
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        curveEffect = (GammaFilter) manager.getShader(GammaFilter.class.getName());
        curveEffect.configure();
        overlayEffect = (LevelsFilter) manager.getShader(LevelsFilter.class.getName());
        overlayEffect.configure();
        blendEffect = (OverlayEffect) manager.getShader(OverlayEffect.class.getName());
        blendEffect.configure();
        // The geometry buffers are fetched once here and reused by every render, rather than
        // fetched each frame.
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
    }

    @Override
    public void render(CurveLutBuffer target) {
        // bind returns the buffer itself, so attachTexture chains onto the same target.
        firstTarget.bind().attachTexture(0);
        curveEffect.renderGamma(1.0f, target.getTexture(0), vertexBuffer, texCoordBuffer);
        secondTarget.bind().attachTexture(0);
        overlayEffect.renderLevels(255.0f,1.5f,70.0f,firstTarget.getTexture(0),vertexBuffer,
                texCoordBuffer);
        // The caller's target can be written now: its only read was in the first pass, and this
        // pass takes its input from secondTarget.
        target.bind().attachTexture(0);
        blendEffect.renderTextures(secondTarget.getTexture(0), vertexBuffer, texCoordBuffer);
    }

    @Override
    public void release() {
        prepared = false;
        firstTarget.release();
        secondTarget.release();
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
