/*
 * Applies a two-pass beauty effect on the GPU. A levels pass reads the caller's input texture into
 * an intermediate buffer. An alpha blend then mixes that result with a bundled drawable texture
 * and writes it back into the caller's buffer, so the caller reads the filtered image from the
 * same buffer it passed in. The filters come from the shared ShaderManager cache and are
 * configured in setupRenderer before render runs. onSurfaceChanged sizes the intermediate buffers,
 * and release frees them together with the loaded texture.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaFilter2;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BihadaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.Bilateral2Filter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BilateralFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlendPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BoxBlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BrightnessFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorAdjustFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorBalanceFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorDodgeBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.PassthroughFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.DarkenBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.DelegateFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ExcludeCircleFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ExposureFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.FaceFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ForwardFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GrainEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.OpacityFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.PassThroughFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SaturationFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ShadowsHighlightsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TiltShiftFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterC;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class BeautyFilterRenderer extends FilterRenderer {

    /**
     * Shared instances from the ShaderManager cache, so any other renderer using LevelsFilter or
     * AlphaBlendFilter works with these same objects.
     */
    private LevelsFilter levelsFilter;
    private AlphaBlendFilter alphaBlendFilter;
    /**
     * These three are fetched again from GlTextureHelper on every render call rather than once at
     * setup.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer coordBuffer;
    /**
     * curveBuffer1 holds the levels output between the two passes; both buffers are sized in
     * onSurfaceChanged and freed in release.
     */
    private final CurveLutBuffer curveBuffer1 = new CurveLutBuffer();
    private final CurveLutBuffer curveBuffer2 = new CurveLutBuffer();
    /**
     * Only slot 1 is filled, by loadTextures; slot 0 stays 0, which glDeleteTextures ignores.
     */
    private final int[] textureIds = new int[2];

    public BeautyFilterRenderer() {
        super();
        // With a single frame, nextFrame always returns 1, so render always passes frameIndex 1 to
        // getCoordBufferForMode.
        frameCount = 1;
    }

    @Override
    public void setupRenderer(Context context, ShaderManager shaderManager, boolean hasFace) {
        // enabled just records whether a face is present; render here does not read it.
        this.enabled = hasFace;

        levelsFilter = (LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName());
        alphaBlendFilter = (AlphaBlendFilter)shaderManager.getShader(AlphaBlendFilter.class.getName());

        // This runs on every setupRenderer call, and initialize repeats setupRenderer whenever the
        // surface size changes.
        levelsFilter.configure();
        alphaBlendFilter.configure();

        // In test mode every filter class listed in configureShaders is created and configured up
        // front, which also fills the ShaderManager cache with them.
        if (FeatureFlags.isTestMode()) {
            configureShaders(shaderManager);
        }

        // Textures are loaded after the shaders, and again each time initialize reruns setup.
        loadTextures(context);
    }

    /**
     * Because getShader caches by class name, the LevelsFilter and AlphaBlendFilter fetched here
     * are the same instances setupRenderer has just configured, so they get configured a second
     * time.
     */
    private void configureShaders(ShaderManager shaderManager) {
        ((AlphaFilter)shaderManager.getShader(AlphaFilter.class.getName())).configure();
        ((AlphaBlendFilter)shaderManager.getShader(AlphaBlendFilter.class.getName())).configure();
        ((BihadaBlendFilter)shaderManager.getShader(BihadaBlendFilter.class.getName())).configure();
        ((BilateralFilter)shaderManager.getShader(BilateralFilter.class.getName())).configure();
        ((Bilateral2Filter)shaderManager.getShader(Bilateral2Filter.class.getName())).configure();
        ((BoxBlurFilter)shaderManager.getShader(BoxBlurFilter.class.getName())).configure();
        ((BrightnessFilter)shaderManager.getShader(BrightnessFilter.class.getName())).configure();
        ((ColorDodgeBlendFilter)shaderManager.getShader(ColorDodgeBlendFilter.class.getName())).configure();
        ((ContrastFilter)shaderManager.getShader(ContrastFilter.class.getName())).configure();
        ((DarkenBlendFilter)shaderManager.getShader(DarkenBlendFilter.class.getName())).configure();
        ((ExposureFilter)shaderManager.getShader(ExposureFilter.class.getName())).configure();
        ((FaceFilter)shaderManager.getShader(FaceFilter.class.getName())).configure();

        ((BlurFilter)shaderManager.getShader(BlurFilter.class.getName())).configure();
        ((ExcludeCircleFilter)shaderManager.getShader(ExcludeCircleFilter.class.getName())).configure();
        ((AlphaFilter2)shaderManager.getShader(AlphaFilter2.class.getName())).configure();
        ((OpacityFilter)shaderManager.getShader(OpacityFilter.class.getName())).configure();
        ((PassThroughFilter)shaderManager.getShader(PassThroughFilter.class.getName())).configure();
        ((DelegateFilter)shaderManager.getShader(DelegateFilter.class.getName())).configure();
        ((ShadowsHighlightsFilter)shaderManager.getShader(ShadowsHighlightsFilter.class.getName())).configure();
        ((LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName())).configure();
        ((CurveFilter)shaderManager.getShader(CurveFilter.class.getName())).configure();
        ((ForwardFilter)shaderManager.getShader(ForwardFilter.class.getName())).configure();

        ((PassthroughFilter)shaderManager.getShader(PassthroughFilter.class.getName())).configure();
        ((TwoInputFilterA)shaderManager.getShader(TwoInputFilterA.class.getName())).configure();
        ((TwoInputFilterB)shaderManager.getShader(TwoInputFilterB.class.getName())).configure();
        ((TwoInputFilterC)shaderManager.getShader(TwoInputFilterC.class.getName())).configure();
        ((SingleInputFilter)shaderManager.getShader(SingleInputFilter.class.getName())).configure();
        ((ColorAdjustFilter)shaderManager.getShader(ColorAdjustFilter.class.getName())).configure();
        ((SaturationFilter)shaderManager.getShader(SaturationFilter.class.getName())).configure();

        ((BlendPass)shaderManager.getShader(BlendPass.class.getName())).configure();
        ((ContrastEffect)shaderManager.getShader(ContrastEffect.class.getName())).configure();
        ((GrainEffect)shaderManager.getShader(GrainEffect.class.getName())).configure();
        ((ColorBalanceFilter)shaderManager.getShader(ColorBalanceFilter.class.getName())).configure();
        ((TiltShiftFilter)shaderManager.getShader(TiltShiftFilter.class.getName())).configure();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // initialize calls this right after setupRenderer, so the buffers exist at the current
        // surface size before the first render.
        curveBuffer1.initBuffers(width, height, 1, false, false);
        curveBuffer2.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(Context context) {
        textureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.beauty_filter01);
    }

    @Override
    public void render(CurveLutBuffer texIdsBuffer) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        coordBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

        // input -> output0
        curveBuffer1.bind();
        // The input cannot be sampled and rendered into in the same pass, so the levels result
        // goes to curveBuffer1 first.
        curveBuffer1.attachTexture(0);
        // Arguments follow the max, midtone, min order that PlainFilterRenderer names: 187, 1.4
        // and 20, applied to the input's texture 0.
        levelsFilter.renderLevels(187, 1.4f, 20, texIdsBuffer.getTexture(0), vertexBuffer, texCoordBuffer);

        // output0 -> input
        texIdsBuffer.bind();
        // The input buffer is rebound as the target only after the first pass has read its texture
        // 0, so the blend overwrites the original image in place.
        texIdsBuffer.attachTexture(0);
        // Combines the levels result with the drawable from slot 1; coordBuffer was chosen from
        // frameIndex.
        alphaBlendFilter.renderMixed(1.0f, curveBuffer1.getTexture(0), textureIds[1],
            vertexBuffer, texCoordBuffer, coordBuffer);
    }

    @Override
    public void release() {
        // Clearing prepared makes the next initialize rerun setupRenderer and onSurfaceChanged,
        // recreating what this frees.
        prepared = false;
        curveBuffer1.release();
        curveBuffer2.release();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    @Override
    protected String[] getFaceFileNames() {
        // With both file lists null, areResourcesAvailable returns true, so this built-in filter
        // never reports missing files.
        return null;
    }

    @Override
    protected String[] getNormalFileNames() {
        return null;
    }

}
