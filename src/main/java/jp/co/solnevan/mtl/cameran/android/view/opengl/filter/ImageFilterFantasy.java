/*
 * Applies a multi-pass GPU filter that builds two blurred masks from the source, layers them over
 * a levels-adjusted copy, then tone-maps the result and overlays two textures before writing back
 * into the source Fbo. onSurfaceCreated prepares the shader programs and loads the two overlay
 * textures, and onSurfaceChanged sizes three scratch Fbos and the 256x1 tone-curve strip. In
 * onDrawFrame, mFboResult and mFboResult2 ping-pong between passes while mFboResult3 keeps the
 * first composite until the color-dodge pass. src is read several times and drawn into only by the
 * final pass.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageFastBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMask;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSColorDodgeBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSOldNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterFantasy extends ImageFilter {

    private Context mContext;
    private ShaderImageSaturation mShaderSaturation;
    private ShaderImageLevels mShaderLevels;
    private ShaderImageMask mShaderMask;
    private ShaderImageFastBlur mShaderFastBlur;
    private ShaderImagePSOldNormalBlend mShaderPSOldNormalBlend;
    private ShaderImagePSColorDodgeBlend mShaderPSColorDodgeBlend;
    private ShaderImageToneCurve mShaderToneCurve;
    private ShaderImagePSSoftLightBlend mShaderPSSoftLightBlend;
    private ShaderImagePassthrough mShaderPassthrough;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboResult3 = new Fbo();
    private final Fbo mFboToneCurve = new Fbo();
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    /**
     * Index 0 is the base overlay and index 1 the foil overlay, each used by its own soft-light
     * pass.
     */
    private final int[] mTextures = new int[2];
    private int mRenderWidth;
    private int mRenderHeight;

    private final float k = 1 / 255f;

    /**
     * Curve points are in 0 to 255 units because k * 255f cancels; the master curve moves 132 to
     * 129 and maps 246 up to 255.
     */
    private final PointF[] rgbPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(132f * k * 255f, 129f * k * 255f), new PointF(246f * k * 255f, 255f * k * 255f),
            new PointF(255f * k * 255f, 255f * k * 255f) };

    private final PointF[] rPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(22f * k * 255f, 37f * k * 255f), new PointF(224f * k * 255f, 228f * k * 255f),
            new PointF(255f * k * 255f, 255f * k * 255f) };

    private final PointF[] gPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(27f * k * 255f, 38f * k * 255f), new PointF(126f * k * 255f, 149f * k * 255f),
            new PointF(177f * k * 255f, 189f * k * 255f), new PointF(255f * k * 255f, 255f * k * 255f) };

    /**
     * Blue has only the endpoints (0,0) and (255,255), with no bend point.
     */
    private final PointF[] bPoints = new PointF[] { new PointF(0.000f * k * 255f, 0 * k * 255f),
            new PointF(255f * k * 255f, 255f * k * 255f) };

    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumb) {
        // The context is kept for the FilterManager lookups in onDrawFrame; each program is
        // prepared once here with a current GL context.
        mContext = context;
        mThumbRender = thumb;
        mShaderSaturation = (ShaderImageSaturation) manager.getShader(ShaderImageSaturation.class.getName());
        mShaderLevels = (ShaderImageLevels) manager.getShader(ShaderImageLevels.class.getName());
        mShaderMask = (ShaderImageMask) manager.getShader(ShaderImageMask.class.getName());
        mShaderFastBlur = (ShaderImageFastBlur) manager.getShader(ShaderImageFastBlur.class.getName());
        mShaderPSOldNormalBlend = (ShaderImagePSOldNormalBlend) manager.getShader(ShaderImagePSOldNormalBlend.class
                .getName());
        mShaderPSColorDodgeBlend = (ShaderImagePSColorDodgeBlend) manager.getShader(ShaderImagePSColorDodgeBlend.class
                .getName());
        mShaderToneCurve = (ShaderImageToneCurve) manager.getShader(ShaderImageToneCurve.class.getName());
        mShaderPSSoftLightBlend = (ShaderImagePSSoftLightBlend) manager.getShader(ShaderImagePSSoftLightBlend.class
                .getName());
        mShaderPassthrough = (ShaderImagePassthrough) manager.getShader(ShaderImagePassthrough.class.getName());
        mShaderSaturation.setProgram();
        mShaderLevels.setProgram();
        mShaderMask.setProgram();
        mShaderFastBlur.setProgram();
        mShaderPSOldNormalBlend.setProgram();
        mShaderPSColorDodgeBlend.setProgram();
        mShaderToneCurve.setProgram();
        mShaderPSSoftLightBlend.setProgram();
        mShaderPassthrough.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Width and height are stored first because the Fbo sizes and the blur step sizes both
        // come from them.
        mRenderWidth = width;
        mRenderHeight = height;
        mFboResult.init(mRenderWidth, mRenderHeight, 1, false, false);
        mFboResult2.init(mRenderWidth, mRenderHeight, 1, false, false);
        mFboResult3.init(mRenderWidth, mRenderHeight, 1, false, false);
        // The tone-curve lookup is a 256-wide strip built from the four point sets and sampled by
        // the tone-curve pass.
        mFboToneCurve.init(256, 1, 1, false, false, rgbPoints, rPoints, gPoints, bPoints);
    }

    @Override
    protected void loadTexture(Context context) {
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.filter_fantasy_base);
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.filter_fantasy_foil);
    }

    @Override
    public void onDrawFrame(Fbo src) {

        // 頂点バッファとテクスチャ座標バッファを取得
        mVertexBuffer = GLES20Util.getVertexBuffer();
        // The item coordinates always use index 1 here, whatever the render type.
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(1);

        // [フィルタパラメータ取得]
        FilterManager filterManager = FilterManager.getInstance();
        int max = filterManager.getLevelMaxNew(mContext);
        float mid = filterManager.getLevelMidNew(mContext);
        int min = filterManager.getLevelMinNew(mContext);
        // Fallback when min >= max, e.g. min 128 and max 128 switch to 0 / 0.75 / 255.
        if (min == max || min > max) {
            min = 0;
            mid = 0.75f;
            max = 255;
        }

        // [彩度低下]
        mFboResult.bind().bindTexture(0);
        // First mask branch: saturation factor 0 on src, then fixed levels, then a mask against
        // src.
        mShaderSaturation.draw(0f, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [レベル補正]
        mFboResult2.bind().bindTexture(0);
        mShaderLevels.draw(0, 0.5f, 229.5f, 0f, 1f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [マスク処理]
        mFboResult.bind().bindTexture(0);
        // The mask output lands in mFboResult, which is the input of the blur loop below.
        mShaderMask.draw(src.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // [ブラー]
        for (int i = 1; i <= 6; i++) {
            mFboResult2.bind().bindTexture(0);
            mShaderFastBlur.draw(0.0f, 2.0f / (float) mRenderHeight, mFboResult.getTexture(0), mVertexBuffer,
                    mCoordBuffer1);

            mFboResult.bind().bindTexture(0);
            mShaderFastBlur.draw(2.0f / (float) mRenderWidth, 0.0f, mFboResult2.getTexture(0), mVertexBuffer,
                    mCoordBuffer1);
        }

        // [色を重ねる]
        mFboResult2.bind().bindTexture(0);
        // Levels with the user parameters on src into mFboResult2, which is free again once the
        // blur is done.
        mShaderLevels.draw(min, mid, max, 0f, 1f, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        mFboResult3.bind().bindTexture(0);
        // Blends the leveled src and the blurred mask at 0.7 into mFboResult3, which must survive
        // the second branch untouched.
        mShaderPSOldNormalBlend.draw(0.7f, mFboResult2.getTexture(0), mFboResult.getTexture(0), mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);

        // [彩度低下]
        mFboResult.bind().bindTexture(0);
        // Second mask branch repeats the steps with a black point of 25.5 instead of 0 and only
        // four blur rounds.
        mShaderSaturation.draw(0f, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [レベル補正]
        mFboResult2.bind().bindTexture(0);
        mShaderLevels.draw(25.5f, 0.5f, 229.5f, 0f, 1f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [マスク処理]
        mFboResult.bind().bindTexture(0);
        mShaderMask.draw(src.getTexture(0), mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // [ブラー]
        for (int i = 1; i <= 4; i++) {
            mFboResult2.bind().bindTexture(0);
            mShaderFastBlur.draw(0.0f, 2.0f / (float) mRenderHeight, mFboResult.getTexture(0), mVertexBuffer,
                    mCoordBuffer1);

            mFboResult.bind().bindTexture(0);
            mShaderFastBlur.draw(2.0f / (float) mRenderWidth, 0.0f, mFboResult2.getTexture(0), mVertexBuffer,
                    mCoordBuffer1);
        }

        // [色を重ねる]
        mFboResult2.bind().bindTexture(0);
        // Color dodge at 0.3 of the first composite in mFboResult3 and the second blurred mask
        // into mFboResult2.
        mShaderPSColorDodgeBlend.draw(0.3f, mFboResult3.getTexture(0), mFboResult.getTexture(0), mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);

        // [トーンカーブ]
        mFboResult.bind().bindTexture(0);
        // Maps the dodged image through the tone-curve strip into mFboResult.
        mShaderToneCurve.draw(mFboResult2.getTexture(0), mFboToneCurve.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [テクスチャ合成]
        mFboResult2.bind().bindTexture(0);
        // Soft-light overlay of the base texture at 0.8.
        mShaderPSSoftLightBlend
                .draw(0.8f, mFboResult.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // [彩度補正]
        mFboResult.bind().bindTexture(0);
        // A saturation factor of 1.3 is applied after the base overlay and before the foil
        // overlay.
        mShaderSaturation.draw(1.3f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // [テクスチャ合成]
        src.bind().bindTexture(0);
        // The foil overlay at 0.6 is the only pass that draws into src, giving the filter's
        // output; src is not among this pass's inputs.
        mShaderPSSoftLightBlend.draw(0.6f, mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1,
                mCoordBuffer2);
    }

    @Override
    public void onDestroy() {
        // Frees the three scratch Fbos, the curve strip and both overlay textures;
        // onSurfaceCreated and onSurfaceChanged must run again before the next draw.
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        mFboResult3.reset();
        mFboToneCurve.reset();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
