/*
 * Applies a multi-pass colour effect to the frame held in baseFbo and writes the result back into
 * baseFbo. It runs shader passes that ping-pong between five offscreen Fbos of the same size.
 * onSurfaceCreated fetches and prepares the shaders and onSurfaceChanged sizes the Fbos, so both
 * must run before onDrawFrame. Each frame runs a shared preprocessing stage (skin blend, median,
 * levels and lighten blends), then one of three rank passes chosen by mRenderType, then a shared
 * finishing stage. Preprocessing leaves its image in mFboResult and a skin-blend layer in
 * mFboResult4, and each rank pass leaves its output in mFboResult3 for the finish.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlpha;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBihadaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageContrast;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageDarkenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageExposure;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageFace;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGokusai;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGrayscale;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHighlightShadow;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMedian;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 極彩フィルタ
 *
 */
public class ImageFilterGokusai extends ImageFilter {
    /**
     * Log tag used by the debug messages in the rank passes.
     */
    private static final String TAG = ImageFilterGokusai.class.getSimpleName();

    /**
     * Shader handles, all filled in onSurfaceCreated. Each draw renders into whichever Fbo was
     * bound last, so every draw below comes right after the bind of its target.
     */
    private ShaderImageAlpha mShaderAlpha;
    private ShaderImageAlphaBlend mShaderAlphaBlend;
    private ShaderImageBihadaBlend mShaderBihadaBlend;
    private ShaderImageBilateral mShaderBilateral;
    private ShaderImageBilateral2 mShaderBilateral2;
    private ShaderImageContrast mShaderContrast;
    private ShaderImageDarkenBlend mShaderDardkenBlend;
    private ShaderImageExposure mShaderExposure;
    private ShaderImageFace mShaderFace;
    private ShaderImageGokusai mShaderGokusai;
    private ShaderImageGrayscale mShaderGrayscale;
    private ShaderImageHighlightShadow mShaderHighlightShadow;
    private ShaderImageLevel mShaderLevel;
    private ShaderImageLevels mShaderLevels;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageMedian mShaderMedian;
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;
    private ShaderImageSaturation mShaderSaturation;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;

    /**
     * Scratch render targets of the surface size. In every pass here the target differs from the
     * textures it samples. mFboResult4 keeps the skin-blend layer from drawCommonPre until
     * drawCommonFinish multiplies it back in, so no rank pass writes to it.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboResult3 = new Fbo();
    private final Fbo mFboResult4 = new Fbo();
    private final Fbo mFboResult5 = new Fbo();

    /**
     * Surface size set in onSurfaceChanged and used for the Fbo sizes and the median's one-texel
     * step. Before that call it is zero, and the float division 1f / mWidth then gives infinity
     * rather than throwing.
     */
    private int mWidth;
    private int mHeight;

    // バッファ
    private FloatBuffer mVertexBuffer;
    /**
     * Refreshed from GLES20Util at the start of every frame. mCoordBuffer2 is passed only to
     * two-input shaders, together with mCoordBuffer1.
     */
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    /**
     * Every layer this filter uses is computed by shaders from the incoming frame, so it loads no
     * textures and names no resource files.
     */
    @Override
    protected void loadTexture(Context context) {
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }
    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRendering) {

        // Stored for the inherited state; the draw methods in this class do not read it.
        mThumbRender = thumbRendering;

        // Each lookup uses the shader's fully qualified class name and casts to that class, so a
        // shader registered under the wrong type fails here with ClassCastException. A lookup that
        // yields null fails in the setProgram calls below.
        mShaderMultiplyBlend = (ShaderImageMultiplyBlend)shaderManager.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderGokusai = (ShaderImageGokusai)shaderManager.getShader(ShaderImageGokusai.class.getName());
        mShaderSoftLightBlend = (ShaderImageSoftLightBlend)shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
        mShaderHighlightShadow = (ShaderImageHighlightShadow)shaderManager.getShader(ShaderImageHighlightShadow.class.getName());
        mShaderAlphaBlend = (ShaderImageAlphaBlend)shaderManager.getShader(ShaderImageAlphaBlend.class.getName());
        mShaderFace = (ShaderImageFace)shaderManager.getShader(ShaderImageFace.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend)shaderManager.getShader(ShaderImageScreenBlend.class.getName());

        mShaderAlpha = (ShaderImageAlpha)shaderManager.getShader(ShaderImageAlpha.class.getName());
        mShaderGrayscale = (ShaderImageGrayscale)shaderManager.getShader(ShaderImageGrayscale.class.getName());
        mShaderContrast = (ShaderImageContrast)shaderManager.getShader(ShaderImageContrast.class.getName());
        mShaderSaturation = (ShaderImageSaturation)shaderManager.getShader(ShaderImageSaturation.class.getName());
        mShaderMedian = (ShaderImageMedian)shaderManager.getShader(ShaderImageMedian.class.getName());
        mShaderLevels = (ShaderImageLevels)shaderManager.getShader(ShaderImageLevels.class.getName());

        mShaderBihadaBlend = (ShaderImageBihadaBlend)shaderManager.getShader(ShaderImageBihadaBlend.class.getName());
        mShaderBilateral = (ShaderImageBilateral)shaderManager.getShader(ShaderImageBilateral.class.getName());
        mShaderBilateral2 = (ShaderImageBilateral2)shaderManager.getShader(ShaderImageBilateral2.class.getName());
        mShaderDardkenBlend = (ShaderImageDarkenBlend)shaderManager.getShader(ShaderImageDarkenBlend.class.getName());
        mShaderExposure = (ShaderImageExposure)shaderManager.getShader(ShaderImageExposure.class.getName());
        mShaderLightenBlend = (ShaderImageLightenBlend)shaderManager.getShader(ShaderImageLightenBlend.class.getName());
        mShaderLevel = (ShaderImageLevel)shaderManager.getShader(ShaderImageLevel.class.getName());

        // Each shader's program is prepared once, here; the draw methods assume this has already
        // happened.
        mShaderMultiplyBlend.setProgram();
        mShaderGokusai.setProgram();
        mShaderSoftLightBlend.setProgram();
        mShaderHighlightShadow.setProgram();
        mShaderAlphaBlend.setProgram();
        mShaderFace.setProgram();
        mShaderScreenBlend.setProgram();

        mShaderAlpha.setProgram();
        mShaderGrayscale.setProgram();
        mShaderContrast.setProgram();
        mShaderSaturation.setProgram();
        mShaderMedian.setProgram();
        mShaderLevels.setProgram();

        mShaderBihadaBlend.setProgram();
        mShaderBilateral.setProgram();
        mShaderBilateral2.setProgram();
        mShaderDardkenBlend.setProgram();
        mShaderExposure.setProgram();
        mShaderLightenBlend.setProgram();
        mShaderLevel.setProgram();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

        mWidth = width;
        mHeight = height;

        // All five Fbos get the surface size and the same init arguments, so any of them can serve
        // as input or output of any pass.
        mFboResult.init(mWidth, mHeight, 1, false, false);
        mFboResult2.init(mWidth, mHeight, 1, false, false);
        mFboResult3.init(mWidth, mHeight, 1, false, false);
        mFboResult4.init(mWidth, mHeight, 1, false, false);
        mFboResult5.init(mWidth, mHeight, 1, false, false);
    }

    @Override
    public void onDestroy() {

        // Clears the inherited initialised flag, then frees the Fbos. Shaders fetched from the
        // ShaderManager are not released here.
        mInitilized = false;

        //Fboの解放
        mFboResult.reset();
        mFboResult2.reset();
        mFboResult3.reset();
        mFboResult4.reset();
        mFboResult5.reset();
    }

    @Override
    public void onDrawFrame(Fbo baseFbo){

        // Fetched at the start of the frame, so every pass in this frame draws with the same
        // buffers.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(1);

        drawCommonPre(baseFbo);

        // mRenderType selects the rank: 2 runs drawMiddle, 3 runs drawLow, and any other value
        // falls through to drawHigh. drawCommonFinish tests the same values, so the two choices
        // must stay in step.
        if (mRenderType == 2) {
            drawMiddle(baseFbo);
        } else if (mRenderType == 3) {
            drawLow(baseFbo);
        } else {
            drawHigh(baseFbo);
        }

        drawCommonFinish(baseFbo);
    }

    /**
     * Copies the incoming frame into mFboResult and builds the layers that later stages read. On
     * exit mFboResult4 holds the skin-blend result and mFboResult holds the preprocessed image
     * that every rank pass starts from.
     */
    private void drawCommonPre(Fbo baseFbo) {

        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderAlpha.draw(1f, baseFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // 美肌処理
        int bihadaMode = mBilateralOn ? 1 : 2;
        // With mBilateralOn, ShaderImageBilateral2 (8, 40) smooths the frame twice, the result is
        // skin-blended against the copy in mFboResult into mFboResult4, and ShaderImageBilateral
        // (8, 4) smooths that twice into mFboResult3. Each pair of passes ping-pongs through
        // mFboResult2 and mFboResult3.
        if (bihadaMode == 1) {
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderBilateral2.draw(8f, 40f, 0, 0, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
            mFboResult3.bind();
            mFboResult3.bindTexture(0);
            mShaderBilateral2.draw(8f, 40f, 0, 0, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
            mFboResult4.bind();
            mFboResult4.bindTexture(0);
            mShaderBihadaBlend.draw(mFboResult.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderBilateral.draw(8f, 4f, 0, 0, mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
            mFboResult3.bind();
            mFboResult3.bindTexture(0);
            mShaderBilateral.draw(8f, 4f, 0, 0, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);

        } else if (bihadaMode == 2) {
            // Without bilateral smoothing, the skin blend takes mFboResult as both inputs, and a
            // plain copy of its output stands in for the smoothed layer in mFboResult3. Either
            // branch therefore leaves mFboResult3 and mFboResult4 filled for the code that
            // follows.
            mFboResult4.bind();
            mFboResult4.bindTexture(0);
            mShaderBihadaBlend.draw(mFboResult.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            mFboResult3.bind();
            mFboResult3.bindTexture(0);
            mShaderAlpha.draw(1f, mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
        } else if (bihadaMode == 3) {
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            float widthDelta = 1f / mWidth;
            float heightDelta = 1f / mHeight;
            mShaderMedian.draw(widthDelta, heightDelta, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
            mFboResult4.bind();
            mFboResult4.bindTexture(0);
            mShaderBihadaBlend.draw(mFboResult.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            mFboResult3.bind();
            mFboResult3.bindTexture(0);
            mShaderMedian.draw(widthDelta, heightDelta, mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
        }

        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // One-texel steps for the median kernel. For a 1080 x 1920 surface they are about 0.000926
        // and 0.000521.
        float widthDelta = 1f / mWidth;
        float heightDelta = 1f / mHeight;
        mShaderMedian.draw(widthDelta, heightDelta, mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        // The median-filtered skin blend goes through the level shader with 235, 1 and 20. Its
        // grayscale is then lighten-blended with the smoothed layer in mFboResult3.
        mShaderLevel.draw(235f, 1f, 20f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderGrayscale.draw(mFboResult5.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult3.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // A second grayscale, this time of the unfiltered skin blend, is lighten-blended onto that
        // result. mFboResult4 is only read in this pass, so it still holds the skin blend at the
        // finish.
        mShaderGrayscale.draw(mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult5.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The outcome is copied back into mFboResult, which each rank pass reads as its input.
        mShaderAlpha.draw(1f, mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1);
    }

    // 中ランクの処理
    private void drawMiddle(Fbo baseFbo) {

        Logger.debug(TAG, "drawMiddle");

        // The preprocessed image is saved in mFboResult2 and its Gokusai-shaded version goes to
        // mFboResult3. These two are multiplied into mFboResult5, then soft-light blended with the
        // Gokusai layer into mFboResult2.
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderAlpha.draw(1f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderGokusai.draw(1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderSoftLightBlend.draw(mFboResult5.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // The multiply and soft-light layers are mixed at 0.5 into mFboResult, overwriting the
        // preprocessed image, so the finish stage reads this mix from mFboResult. Highlight/shadow
        // (0.9, 1) then writes the rank output into mFboResult3.
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderAlphaBlend.draw(0.5f, mFboResult5.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderHighlightShadow.draw(0.9f, 1, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
    }

    // 低ランクの処理
    private void drawLow(Fbo baseFbo) {

        Logger.debug(TAG, "drawLow");

        // mFboResult2 keeps the preprocessed image until the face pass below, and mFboResult3
        // keeps the Gokusai layer until the last pass. Every pass in between writes only to
        // mFboResult, mFboResult5 or baseFbo.
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderAlpha.draw(1f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderGokusai.draw(1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // Three rounds each multiply the running image with the Gokusai layer and mix the product
        // back at 0.5. The rounds hand their result on through mFboResult5, baseFbo and then
        // mFboResult.
        mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderAlphaBlend.draw(0.5f, mFboResult2.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult5.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        // baseFbo serves as scratch here. drawCommonPre has already copied the incoming frame out
        // of it, and drawCommonFinish overwrites it with the final image.
        baseFbo.bind();
        baseFbo.bindTexture(0);
        mShaderAlphaBlend.draw(0.5f, mFboResult5.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderMultiplyBlend.draw(baseFbo.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderAlphaBlend.draw(0.5f, baseFbo.getTexture(0), mFboResult5.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        baseFbo.bind();
        baseFbo.bindTexture(0);
        // The running image is soft-light blended with the Gokusai layer, and the outcome is mixed
        // 0.6 with the pre-blend image into mFboResult5.
        mShaderSoftLightBlend.draw(mFboResult.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderAlphaBlend.draw(0.6f, mFboResult.getTexture(0), baseFbo.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // The face shader runs on the saved preprocessed image and is screen-blended with the
        // running result. That is mixed back at 0.1, screened with the Gokusai layer, and mixed at
        // 0.5 into mFboResult3. The Gokusai layer is read one pass before it is overwritten.
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderFace.draw(mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderScreenBlend.draw(mFboResult5.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        baseFbo.bind();
        baseFbo.bindTexture(0);
        mShaderAlphaBlend.draw(0.1f, mFboResult5.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderScreenBlend.draw(baseFbo.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderAlphaBlend.draw(0.5f, baseFbo.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    // 高ランクでの処理
    private void drawHigh(Fbo baseFbo) {

        Logger.debug(TAG, "drawHigh");

        // The Gokusai layer in mFboResult3 is multiplied in twice and then soft-light blended.
        // Highlight/shadow (1, 1) writes the rank output to mFboResult3. mFboResult is only read
        // here, so the finish stage sees the preprocessed image unchanged.
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderAlpha.draw(1f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderGokusai.draw(1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult5.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderSoftLightBlend.draw(mFboResult2.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderHighlightShadow.draw(1f, 1f, mFboResult5.getTexture(0), mVertexBuffer, mCoordBuffer1);
    }

    /**
     * Combines the rank output in mFboResult3 with mFboResult and with the skin-blend layer in
     * mFboResult4. It then applies saturation, exposure and, for ranks 2 and 3, highlight/shadow,
     * and writes the final image into baseFbo.
     */
    private void drawCommonFinish(Fbo baseFbo) {

        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // The rank output is copied to mFboResult2 so that mFboResult3 is free to receive the
        // darken blend of that copy with mFboResult.
        mShaderAlpha.draw(1f, mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);
        mShaderDardkenBlend.draw(mFboResult2.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // The grayscale of mFboResult is lighten-blended with the darken result into mFboResult5.
        mShaderGrayscale.draw(mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult5.bind();
        mFboResult5.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult3.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // This is the last read of mFboResult4, so the rank 2 and 3 passes below may use it as a
        // target.
        mShaderMultiplyBlend.draw(mFboResult5.getTexture(0), mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        mFboResult3.bind();
        mFboResult3.bindTexture(0);

        // The value goes to the saturation shader: 3 for the default rank, 2.3 for rank 2 and 1.5
        // for rank 3, matching the choice in onDrawFrame. The draw goes to mFboResult3, which is
        // already bound above.
        float contrast = 3f;
        if (mRenderType == 2) {
            contrast = 2.3f;
        } else if (mRenderType == 3) {
            contrast = 1.5f;
        }

        mShaderSaturation.draw(contrast, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // Exposure 0.8 is applied to the saturated image, and the result lands in mFboResult2.
        mShaderExposure.draw(0.8f, mFboResult3.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Ranks 2 and 3 run highlight/shadow at 0.4 or 0.3 into mFboResult4. Any other rank copies
        // mFboResult2 straight into baseFbo and returns early.
        if (mRenderType == 2) {
            mFboResult4.bind();
            mFboResult4.bindTexture(0);
            mShaderHighlightShadow.draw(0.4f, 1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        } else if (mRenderType == 3) {
            mFboResult4.bind();
            mFboResult4.bindTexture(0);
            mShaderHighlightShadow.draw(0.3f, 1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        } else {
            baseFbo.bind();
            baseFbo.bindTexture(0);
            mShaderAlpha.draw(1f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
            return;
        }

        // Reached only for ranks 2 and 3; copies their highlight/shadow result into baseFbo as the
        // frame's output.
        baseFbo.bind();
        baseFbo.bindTexture(0);
        mShaderAlpha.draw(1f, mFboResult4.getTexture(0), mVertexBuffer, mCoordBuffer1);
    }
}
