/*
 * Draws one texture, built from one of the ShaderManager's bitmaps, full-screen into a given
 * CurveLutBuffer. setupRenderer must run first: it fetches and configures the shared single-input
 * shader and uploads the chosen bitmap as the only texture. render2 draws that texture and release
 * deletes it. The overridden render does nothing, so drawing happens only through render2.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class BackgroundFilter extends FilterRenderer {

    private SingleInputFilter screenEffect;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private final int[] textureIds = new int[1];

    public BackgroundFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
    }

    @Override
    protected void loadTextures(final Context context) {
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        // The shader instance comes from the manager by class name, and configure runs on every
        // setup, before any draw uses it.
        screenEffect = (SingleInputFilter) manager.getShader(SingleInputFilter.class.getName());
        screenEffect.configure();
        // the thumbnail is used when enabled, the original bitmap otherwise
        textureIds[0] = GlTextureHelper.loadTexture(this.enabled?manager.thumbBitmap:manager.originalBitmap);
        vertexBuffer = GlTextureHelper.getFullBuffer();
    }

    @Override
    public void render(CurveLutBuffer target) {

    }

    public void render2(CurveLutBuffer target) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        // Texture coordinates are picked on each call from the inherited blendMode, so a change to
        // blendMode takes effect on the next render2 without another setup.
        texCoordBuffer = GlTextureHelper.getRotatedBuffer(blendMode);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        target.bind();
        target.attachTexture(0);
        // The texture uploaded in setupRenderer is the only input, and it is drawn across the full
        // vertex quad into the target bound just above.
        screenEffect.drawWithInput(textureIds[0], vertexBuffer, texCoordBuffer);
    }

    @Override
    public void release() {
        prepared = false;
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0/*offset*/);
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
