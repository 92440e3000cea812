/*
 * Builds a frame from two branches and mixes them evenly. One branch runs levels, then a contrast
 * pass with the first lookup texture, then a blend with the second. The other branch is a
 * vertical-then-horizontal blur of the original frame. Three off-screen buffers, sized in
 * onSurfaceChanged, carry the intermediate images, and firstTarget and secondTarget are reused
 * once their earlier contents have been read. The caller's buffer is read by the levels and blur
 * passes and written only by the final mix. setupRenderer fetches and configures five shaders and
 * loads both lookup textures, and release frees all three buffers and the textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlendPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BoxBlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class SweetsFilter extends FilterRenderer {

    private LevelsFilter vignetteEffect;
    private ContrastEffect contrastEffect;
    private BlendPass softLightEffect;
    private BoxBlurFilter levelsEffect;
    private AlphaBlendFilter blendEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();
    private final CurveLutBuffer thirdTarget = new CurveLutBuffer();
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer lutCoordBuffer;

    final private int[] lutTextureIds = new int[2];
    /**
     * Stored in onSurfaceChanged to size the blur steps. They are 0 until that call, so it must
     * come before render.
     */
    private int width;
    private int height;

    public SweetsFilter() {
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
        thirdTarget.initBuffers(width, height, 1, false, false);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void loadTextures(final Context context) {
        lutTextureIds[0] = GlTextureHelper.loadTexture(context, R.drawable.sweets_filter01);
        lutTextureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.sweets_filter02);
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        vignetteEffect = (LevelsFilter) manager.getShader(LevelsFilter.class.getName());
        vignetteEffect.configure();
        contrastEffect = (ContrastEffect) manager.getShader(ContrastEffect.class.getName());
        contrastEffect.configure();
        softLightEffect = (BlendPass) manager.getShader(BlendPass.class.getName());
        softLightEffect.configure();
        levelsEffect = (BoxBlurFilter) manager.getShader(BoxBlurFilter.class.getName());
        levelsEffect.configure();
        blendEffect = (AlphaBlendFilter) manager.getShader(AlphaBlendFilter.class.getName());
        blendEffect.configure();

        loadTextures(context);
    }

    @Override
    public void render(CurveLutBuffer target) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        // frameIndex 2 shares the coordinates of mode 1. For example 0 maps to 0, 1 to 1 and 2 to
        // 1, and any other value passes through unchanged.
        lutCoordBuffer = GlTextureHelper.getCoordBufferForMode(
                (frameIndex == 2) ? 1 : frameIndex);
        final int lut0 = lutTextureIds[0];
        final int lut1 = lutTextureIds[1];

        firstTarget.bind().attachTexture(0);
        vignetteEffect.renderLevels(240.f,1.313f,17.0f,target.getTexture(0),vertexBuffer,
                texCoordBuffer);
        secondTarget.bind().attachTexture(0);
        contrastEffect.renderTextures(firstTarget.getTexture(0), lut0, vertexBuffer,
                texCoordBuffer, lutCoordBuffer);

        // firstTarget is free again because the contrast pass has consumed its levels result. It
        // now receives the blend with lookup texture 1.
        firstTarget.bind().attachTexture(0);
        softLightEffect.renderTextures(secondTarget.getTexture(0), lut1, vertexBuffer,
                texCoordBuffer, lutCoordBuffer);
        // separable blur of the source: vertical pass, then horizontal pass
        secondTarget.bind().attachTexture(0);
        // secondTarget is free as well, since the blend above has already read it. The blur starts
        // from the untouched original frame.
        levelsEffect.renderGaussianBlur(1.0f,0,1.0f/height,target.getTexture(0),vertexBuffer,texCoordBuffer);
        thirdTarget.bind().attachTexture(0);
        levelsEffect.renderGaussianBlur(1.0f,1.0f/width,0,secondTarget.getTexture(0),vertexBuffer,texCoordBuffer);

        target.bind().attachTexture(0);
        // Mixes the colour branch in firstTarget and the blurred branch in thirdTarget with weight
        // 0.5 into the caller's target. The second input is sampled through the lookup coordinate
        // buffer.
        blendEffect.renderMixed(0.5f,firstTarget.getTexture(0),thirdTarget.getTexture(0),vertexBuffer,
                texCoordBuffer,lutCoordBuffer);
    }

    @Override
    public void release() {
        prepared = false;
        firstTarget.release();
        secondTarget.release();
        thirdTarget.release();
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
