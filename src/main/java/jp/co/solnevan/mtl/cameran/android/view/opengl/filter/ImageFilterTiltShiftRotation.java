/*
 * Builds a rotatable tilt-shift image from the frame each time it draws. It first steps a fade
 * alpha, then runs a two-pass Gaussian blur, mixes the blur with an overlay texture at that alpha,
 * and lets the tilt-shift shader combine the untouched source with that mix using a focus point,
 * size and angle. The result is copied back into the source framebuffer. The focus values are set
 * through the five-argument onDrawFrame and persist between frames. mInProcess picks whether the
 * alpha rises or falls, and isInProcessAlpha and getAlpha report its progress.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShiftRotation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * チルトシフトフィルター(回転)
 *
 */
public class ImageFilterTiltShiftRotation extends ImageFilter {

    /** ぼかしの最小透明度 */
    private static final float MIN_ALPHA = 0.0f;
    /** ぼかしの最大透明度 */
    private static final float MAX_ALPHA = 0.6f;

    /** フェードアウト開始時の透明度 */
    private static final float FADEOUT_ALPHA_START = 0.00f;
    /** フェードアウトの透明度で変化の幅 */
    private static final float FADEOUT_ALPHA_STEP = 0.07f;

    /** フェードイン開始時の透明度 */
    private static final float FADEIN_ALPHA_START = 0.3f;
    /** フェードインの透明度で変化の幅 */
    private static final float FADEIN_ALPHA_STEP = 0.1f;

    /**
     * Two framebuffers take turns through the four off-screen passes; the finished image lands in
     * mFboResult2 before it is copied out.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();

    private ShaderImageGaussianBlur mShaderGaussianBlur;
    private ShaderImageAlphaBlend mShaderAlphaBlend;
    private ShaderImageTiltShiftRotation mShaderTiltShiftRotation;
    private ShaderImagePassthrough mShaderPassthrough;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;

    private final int[] mTextures = new int[1];

    /**
     * Render size from onSurfaceChanged; its reciprocals are the blur sample steps.
     */
    private int mRenderWidth;
    private int mRenderHeight;

    /** shaderに送る焦点位置x座標 */
    private float mPointX;
    /** shaderに送る焦点位置y座標 */
    private float mPointY;
    /** shaderに送る焦点の大きさ */
    private float mSize;
    /** shaderに送る回転角 */
    private float mAngle;

    /** 透明度の値を変える際のON/OFF */
    public boolean mInProcess = true;
    /** 現在の透明度の値 */
    private float mAlpha = 0.1f;

    public ImageFilterTiltShiftRotation() {
        super();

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

    @Override
    protected void loadTexture(Context context) {
        // The single overlay texture, mixed over the blurred frame at the current alpha.
        mTextures[0] = GLES20Util.loadTexture(context, 2130838443);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager sm, boolean thumbRender) {
        mThumbRender = thumbRender;

        mShaderPassthrough = (ShaderImagePassthrough) sm.getShader(ShaderImagePassthrough.class.getName());
        mShaderGaussianBlur = (ShaderImageGaussianBlur) sm.getShader(ShaderImageGaussianBlur.class.getName());
        mShaderAlphaBlend = (ShaderImageAlphaBlend) sm.getShader(ShaderImageAlphaBlend.class.getName());
        mShaderTiltShiftRotation = (ShaderImageTiltShiftRotation) sm.getShader(ShaderImageTiltShiftRotation.class.getName());

        mShaderPassthrough.setProgram();
        mShaderGaussianBlur.setProgram();
        mShaderAlphaBlend.setProgram();
        mShaderTiltShiftRotation.setProgram();

        loadTexture(context);

        // Geometry buffers are fetched once here and reused every frame. The same coordinate
        // buffer serves both texture inputs of the two-input passes.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);

        mRenderWidth = width;
        mRenderHeight = height;
    }

    /**
     * Draws with whatever focus point, size and angle were last stored; until the five-argument
     * overload is called, all of them are 0.
     */
    @Override
    public void onDrawFrame(Fbo srcFbo) {
        // 透明度の値を更新
        updateAlpha();

        // gaussianblurをかけた画像を作成
        mFboResult.bind();
        {
            mFboResult.bindTexture(0);
            // Vertical blur of the source with a 1/height step along y. The next pass reads this
            // with a 1/width step along x, giving a two-pass separable blur.
            mShaderGaussianBlur.draw(2.0f, 0.0F, 1.0f / mRenderHeight, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer);
        }

        mFboResult2.bind();
        {
            mFboResult2.bindTexture(0);
            mShaderGaussianBlur.draw(2.0f, 1.0f / mRenderWidth, 0.0F, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);
        }

        // 合成
        mFboResult.bind();
        {
            mFboResult.bindTexture(0);
            // mFboResult can be overwritten because the horizontal pass has already read it. The
            // blurred frame is mixed with the overlay using the alpha stepped at the top of this
            // frame.
            mShaderAlphaBlend.draw(mAlpha, mFboResult2.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer, mCoordBuffer);
        }

        mFboResult2.bind();
        {
            mFboResult2.bindTexture(0);
            // Samples the untouched source texture and the mixed blur together, passing a fixed
            // 1.0 between the size and the angle.
            mShaderTiltShiftRotation.draw(mPointX, mPointY, mSize, 1.0f, mAngle, srcFbo.getTexture(0), mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer, mCoordBuffer);
        }

        srcFbo.bind();
        {
            srcFbo.bindTexture(0);
            // A plain copy is needed because the tilt-shift pass samples srcFbo's texture and so
            // cannot render into srcFbo itself. Writing back here leaves the result in the
            // framebuffer the caller passed in.
            mShaderPassthrough.draw(mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);
        }


    }

    /**
     * 焦点位置・大きさ・回転角を設定してから描画するメソッド.
     *
     * @param srcFbo シェーダー計算をするFbo
     * @param pointX shaderに送る焦点位置x座標
     * @param pointY shaderに送る焦点位置y座標
     * @param angle  shaderに送る回転角
     * @param size   shaderに送る焦点の大きさ
     */
    public void onDrawFrame(Fbo srcFbo, float pointX, float pointY, float angle, float size) {
        mPointX = pointX;
        mPointY = pointY;
        mAngle = angle;
        mSize = size;

        onDrawFrame(srcFbo);
    }

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        // Frees both framebuffers and the overlay texture after clearing the initialised flag.
        mFboResult2.reset();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    /**
     * 透明度を更新するメソッド
     */
    private void updateAlpha() {
        // Rising: the alpha is first lifted to at least MIN_ALPHA, then grows by
        // FADEOUT_ALPHA_STEP each frame and snaps to MAX_ALPHA on reaching it. From the initial
        // 0.1 it runs 0.17, 0.24 and so on to 0.59, then 0.6 on the eighth frame.
        if (mInProcess) {
            if (mAlpha < MIN_ALPHA) {
                mAlpha = MIN_ALPHA;
            }

            if (mAlpha < MAX_ALPHA) {
                mAlpha += FADEOUT_ALPHA_STEP;
                if (mAlpha >= MAX_ALPHA) {
                    mAlpha = MAX_ALPHA;
                }
            }
        } else {
            // Falling: any value above FADEIN_ALPHA_START is first cut to 0.3, then reduced by 0.1
            // in the same call, so a fade from 0.6 shows 0.2 on its first frame. It keeps dropping
            // 0.1 per frame and snaps to MIN_ALPHA once it reaches or passes zero.
            if (mAlpha > FADEIN_ALPHA_START) {
                mAlpha = FADEIN_ALPHA_START;
            }

            if (mAlpha > MIN_ALPHA) {
                mAlpha -= FADEIN_ALPHA_STEP;
                if (mAlpha <= MIN_ALPHA) {
                    mAlpha = MIN_ALPHA;
                }
            }
        }
    }

    /**透明度が変化中かを判定するメソッド
     * return: true -> updateAlpha()で透明度を変更しているとき
     * return: false -> mAlphaが最大値か最小値の時
     */
    public boolean isInProcessAlpha() {
        boolean isProcess = false;
        // Exact float equality works because updateAlpha assigns MAX_ALPHA or MIN_ALPHA directly
        // when it clamps, instead of relying on the steps to land on them.
        if (mInProcess) {
            if (mAlpha != MAX_ALPHA) {
                isProcess = true;
            }
        } else {
            if (mAlpha != MIN_ALPHA) {
                isProcess = true;
            }
        }

        return isProcess;
    }

    /**透明度を返すメソッド
     *
     */
    public float getAlpha() {
        return mAlpha;
    }

}
