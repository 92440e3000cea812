/*
 * Applies a multi-pass GPU photo filter to a frame held in an Fbo and writes the result back into
 * that same Fbo. onSurfaceCreated fetches and prepares five shader programs and loads one overlay
 * texture. onSurfaceChanged sizes three full-frame scratch Fbos and builds a 256x1 tone-curve
 * strip. onDrawFrame then runs levels, tone curve, a soft-light overlay, a two-pass blur and a
 * tilt-shift mix. The scratch Fbos are reused between passes, so the order of passes decides which
 * buffer holds which stage.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShift;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterDelicious extends ImageFilter {

    private Context mContext;
    private ShaderImageLevels2 mShaderLevels2;
    private ShaderImageToneCurve mShaderToneCurve;
    private ShaderImageGaussianBlur mShaderGaussianBlur;
    private ShaderImagePSSoftLightBlend mShaderPSSoftLightBlend;
    private ShaderImageTiltShift mShaderTiltShift;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboResult3 = new Fbo();
    private final Fbo mFboToneCurve = new Fbo();
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private final int[] mTextures = new int[1];
    private int mRenderWidth;
    private int mRenderHeight;

    /**
     * k is 1/255, and every curve coordinate below is written as value * k * 255f, which cancels
     * to the plain value, so points stay in 0 to 255 units; e.g. 127f * k * 255f is 127 within
     * float rounding.
     */
    private final float k = 1 / 255f;

    /**
     * Master curve for all channels; 025f is a decimal float literal, not octal, so the first
     * point is (0, 25) and black is lifted to 25.
     */
    private final PointF[] rgbPoints = new PointF[] {
            new PointF(0.000f * k * 255f, 025f * k * 255f),
            new PointF(127f * k * 255f, 166f * k * 255f),
            new PointF(215f * k * 255f, 234f * k * 255f),
            new PointF(255f * k * 255f, 255f * k * 255f) };

    /**
     * Per-channel curves: red raises the midpoint from 128 to 143, green lowers it to 121, and
     * blue pulls 61 down to 35 and 128 down to 113.
     */
    private final PointF[] rPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(128f * k * 255f, 143f * k * 255f), new PointF(255f * k * 255f, 255f * k * 255f) };

    private final PointF[] gPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(128f * k * 255f, 121f * k * 255f), new PointF(255f * k * 255f, 255f * k * 255f) };

    private final PointF[] bPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(61f * k * 255f, 35f * k * 255f), new PointF(128f * k * 255f, 113f * k * 255f),
            new PointF(255f * k * 255f, 255f * k * 255f) };

    public ImageFilterDelicious() {
        mRenderNum = 1;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    /**
     * Needs a current GL context and must run before onSurfaceChanged and onDrawFrame; the stored
     * context is reused for the FilterManager level lookups in every frame.
     */
    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumb) {
        mContext = context;
        mThumbRender = thumb;
        mShaderLevels2 = (ShaderImageLevels2) manager.getShader(ShaderImageLevels2.class.getName());
        mShaderToneCurve = (ShaderImageToneCurve) manager.getShader(ShaderImageToneCurve.class.getName());
        mShaderPSSoftLightBlend = (ShaderImagePSSoftLightBlend) manager.getShader(ShaderImagePSSoftLightBlend.class
                .getName());
        mShaderGaussianBlur = (ShaderImageGaussianBlur) manager.getShader(ShaderImageGaussianBlur.class.getName());
        mShaderTiltShift = (ShaderImageTiltShift) manager.getShader(ShaderImageTiltShift.class.getName());
        mShaderLevels2.setProgram();
        mShaderToneCurve.setProgram();
        mShaderPSSoftLightBlend.setProgram();
        mShaderGaussianBlur.setProgram();
        mShaderTiltShift.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Three scratch targets at the full render size; the stored width and height later give
        // the one-texel blur steps.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
        mFboResult3.init(width, height, 1, false, false);
        mRenderWidth = width;
        mRenderHeight = height;

        // Builds the tone-curve lookup as a 256x1 Fbo from the four point sets, which the
        // tone-curve pass samples; its size does not depend on width or height.
        mFboToneCurve.init(256, 1, 1, false, false, rgbPoints, rPoints, gPoints, bPoints);
    }

    @Override
    protected void loadTexture(Context context) {

        // The only overlay texture, used in the soft-light pass; its id is released in onDestroy.
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.filter_texture10);
    }

    @Override
    public void onDrawFrame(Fbo src) {

        // 頂点バッファとテクスチャ座標バッファを取得
        mVertexBuffer = GLES20Util.getVertexBuffer();
        // Buffers are fetched on every frame; mCoordBuffer2 depends on the inherited mRenderType
        // and is passed only to the overlay blend and the tilt-shift pass.
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // [フィルタパラメータ取得]
        FilterManager filterManager = FilterManager.getInstance();
        int max = filterManager.getLevelMaxNew(mContext);
        float mid = filterManager.getLevelMidNew(mContext);
        int min = filterManager.getLevelMinNew(mContext);
        // Fallback when the stored levels are equal or inverted, i.e. min >= max; e.g. min 200 and
        // max 180 switch to the fixed 22 / 2.37 / 209 set.
        if (min == max || min > max) {
            min = 22;
            mid = 2.37f;
            max = 209;
        }

        // [トーンカーブ]
        mFboResult.bind().bindTexture(0);
        // src is read here and written only in the last pass, so the original pixels stay intact
        // until the end.
        mShaderLevels2.draw(min, mid, max, 0f, 1f, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        mFboResult2.bind().bindTexture(0);
        mShaderToneCurve.draw(mFboResult.getTexture(0), mFboToneCurve.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [テクスチャ合成]
        mFboResult3.bind().bindTexture(0);
        // Soft-light blend at full strength 1f into mFboResult3, which then holds the sharp image
        // for tilt shift and must not be drawn over before that pass.
        mShaderPSSoftLightBlend
                .draw(1f, mFboResult2.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // [ぼかし]
        mFboResult2.bind().bindTexture(0);
        // Vertical blur pass (y step 1/height, e.g. 1/1280 for a height of 1280) into mFboResult2,
        // which is free again because the tone-curve output was already consumed.
        mShaderGaussianBlur.draw(2.0f, 0.0f, 1.0f / (float) mRenderHeight, mFboResult3.getTexture(0), mVertexBuffer,
                mCoordBuffer1);

        mFboResult.bind().bindTexture(0);
        // Horizontal pass with x step 1/width completes the separable blur into mFboResult.
        mShaderGaussianBlur.draw(2.0f, 1.0f / (float) mRenderWidth, 0.0f, mFboResult2.getTexture(0), mVertexBuffer,
                mCoordBuffer1);

        // [TiltShift]
        src.bind().bindTexture(0);
        // Mixes the sharp mFboResult3 with the blurred mFboResult into src, which is how the
        // filter returns its output; src is not among this pass's inputs.
        mShaderTiltShift.draw(0.28125f, 0.84375f, 0.20000f, mFboResult3.getTexture(0), mFboResult.getTexture(0),
                mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    @Override
    public void onDestroy() {
        // Clears the inherited flag and frees the four Fbos and the overlay texture, so
        // onSurfaceCreated and onSurfaceChanged must run again before drawing.
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        mFboResult3.reset();
        mFboToneCurve.reset();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
