/*
 * Applies per-channel red, green and blue gains to a frame in two passes. A colour pass reads the
 * caller's buffer into an internal buffer, then a single-input pass copies the result back into
 * the caller's buffer. renderWithGains stores the gains and then renders. A plain render reuses
 * the last stored gains, which are 0 until set. onSurfaceChanged sizes the internal buffer and
 * must run before render.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorAdjustFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class TintFilter extends FilterRenderer {

    private ColorAdjustFilter blurEffect;
    private SingleInputFilter tintEffect;

    /**
     * Internal scratch buffer, kept separate from the caller's buffer so the colour pass never
     * samples the texture it draws into.
     */
    private final CurveLutBuffer target = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private float redGain;
    private float greenGain;
    private float blueGain;

    public TintFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        target.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(final Context context) {
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        blurEffect = (ColorAdjustFilter) manager.getShader(ColorAdjustFilter.class.getName());
        tintEffect = (SingleInputFilter) manager.getShader(SingleInputFilter.class.getName());
        blurEffect.configure();
        tintEffect.configure();
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
    }


    @Override
    public void render(CurveLutBuffer source) {
        target.bind();
        target.attachTexture(0);
        // The three gains stored by renderWithGains are passed to the colour shader together with
        // the caller's texture as input.
        blurEffect.drawWithColor(redGain, greenGain,blueGain, source.getTexture(0), vertexBuffer,
                texCoordBuffer);
        // The caller's buffer is rebound as the draw target only after the colour pass has read
        // its texture.
        source.bind();
        source.attachTexture(0);
        tintEffect.drawWithInput(target.getTexture(0), vertexBuffer, texCoordBuffer);
    }

    public void renderWithGains(CurveLutBuffer source, float redGain, float greenGain,
            float blueGain) {
        this.redGain = redGain;
        this.greenGain = greenGain;
        this.blueGain = blueGain;
        render(source);
    }

    @Override
    public void release() {
        prepared = false;
        target.release();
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
