/*
 * Adds a sparkle effect. Each frame runs a level adjustment and then a tone curve, and writes the
 * result back into the input FBO. When a cross-sprite texture exists for the current render type,
 * that texture is screen-blended on top. The sprite textures are built only inside
 * onSurfaceCreated, from the points given to setCrossPoints, so that setter must run first.
 * getCrossPoints thins the points for each render type, and loadCrossTexture stamps a sprite at
 * each remaining point. onSurfaceChanged must size the FBOs before onDrawFrame, and onDestroy
 * frees the FBOs and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.PointValue;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.BitmapUtils;

public class ImageFilterTwinkle extends ImageFilter {
    /**
     * Maps 0–255 channel values onto the 0–1 range used by the curve points.
     */
    private final float mNormalizer = 1f / 255f;
    /**
     * Tone-curve control points in normalized form with fixed endpoints, e.g. input 72 maps to 88
     * while 214 stays almost unchanged at 215. onSurfaceChanged passes them to the 256x1
     * mFboToneCurve, whose texture is the lookup in each tone-curve pass.
     */
    private final PointF[] rgbPoints = new PointF[] {
            new PointF(0f, 0f),
            new PointF(72f * mNormalizer, 88f * mNormalizer),
            new PointF(214f * mNormalizer, 215f * mNormalizer),
            new PointF(1f, 1f)
    };

    private Context mContext;
    private ShaderImageLevel mShaderLevel;
    private ShaderImageToneCurve mShaderToneCurve;
    private ShaderImagePassthrough mShaderPassthrough;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboToneCurve = new Fbo();

    /**
     * One cross texture per render type 1–3, read as mTextures[mRenderType - 1]; a 0 entry means
     * none was built. Thumbnail mode fills only slot 0.
     */
    private final int[] mTextures = new int[3];
    /**
     * Source points from setCrossPoints; getCrossPoints copies from this list and never changes
     * it.
     */
    private ArrayList<PointValue> mCrossPoints;

    private int mWidth;
    private int mHeight;

    private boolean isDebug = false;

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    /**
     * Returns null when no points were set or none survive. Points are first filtered by
     * diffBrightness >= underValue, then only every interval-th survivor is kept. Any type without
     * a case, such as the thumbnail's 0, keeps the defaults 3 and 10.
     */
    private ArrayList<PointValue> getCrossPoints(int renderType) {
        ArrayList<PointValue> points = null;
        if (mCrossPoints != null) {
            points = new ArrayList<PointValue>();
            int underValue = 3;
            int interval = 10;
            switch (renderType) {
            case 1:
                underValue = 3;
                interval = 30;
                // Above 5000 points the interval grows with the unfiltered total, e.g. 6000 points
                // give (int)(6000 / 500 * 3) = 36; just over 5000 gives 30, so it never reaches
                // zero.
                if (mCrossPoints.size() > 5000) {
                    interval = (int) ((mCrossPoints.size() / 500f) * 3f );
                }
                break;

            case 2:
                underValue = 3;
                interval = 10;
                if (mCrossPoints.size() > 5000) {
                    // E.g. 6000 points give 12; any size above 5000 gives at least 10.
                    interval = (int) (mCrossPoints.size() / 500f);
                }
                break;

            case 3:
                underValue = 0;
                interval = 10;
                if (mCrossPoints.size() > 5000) {
                    interval = (int) (mCrossPoints.size() / 500f);
                }
                break;
            }


            PointValue value;
            for (int i = 0; i < mCrossPoints.size(); i++) {
                value = mCrossPoints.get(i);
                if (value.diffBrightness >= underValue) {
                    points.add(value);
                }
            }

            // Walking backward keeps removals from shifting indices still to be checked; only
            // indices divisible by interval stay, e.g. 25 filtered points with interval 10 leave
            // indices 0, 10 and 20.
            for (int i = points.size() - 1; i >= 0; i--) {
                if ((i % interval) != 0) {
                    points.remove(i);
                }
            }

            if (isDebug) {
                Logger.debug("Twinkle", "renderType=%d underValue=%d interval=%d CrossPoints=%d points=%d",
                        renderType, underValue, interval, mCrossPoints.size(), points.size());
            }

            if (points.isEmpty()) {
                points = null;
            }
        }
        return points;
    }

    /**
     * Draws the sprite centred on each point, in pixel coordinates, onto a transparent width x
     * height bitmap with that point's alpha, and uploads the bitmap as a GL texture. Type 3 uses a
     * different drawable from the others.
     */
    private int loadCrossTexture(Context context, int renderType, ArrayList<PointValue> list, int width, int height) {
        int res = 0;
        if (renderType == 3) {
            res = R.drawable.img_fx_twinkle_plus;
        } else {
            res = R.drawable.img_fx_twinkle;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Bitmap cross = BitmapUtils.decodeResource(context.getResources(), res);
        // Integer division happens before the float conversion, so an odd width such as 31 gives
        // an offset of 15.
        float crossX = cross.getWidth() / 2;
        float crossY = cross.getHeight() / 2;

        if (isDebug) {
            Logger.debug("Twinkle", "renderType=%d %dx%d cross=%dx%d",
                    renderType, width, height, cross.getWidth(), cross.getHeight());
        }

        Paint paint = new Paint();
        for (PointValue value : list) {
            paint.setAlpha(value.getCrossImageAlpha());
            canvas.drawBitmap(cross, value.x - crossX, value.y - crossY, paint);
        }

        cross.recycle();

        return GLES20Util.loadTexture(bmp, true);
    }

    @Override
    protected void loadTexture(Context context) {
        // Thumbnail: a 48x48 canvas built from the default thresholds of getCrossPoints(0); these
        // sizes are overwritten later by onSurfaceChanged.
        if (mThumbRender) {
            mWidth = mHeight = 48;
            ArrayList<PointValue> list = getCrossPoints(0);
            if (list != null) {
                mTextures[0] = loadCrossTexture(mContext, 0, list, mWidth, mHeight);
            }
        } else {
            mWidth = mHeight = CameranApp.WINDOW_WIDTH;
            ArrayList<PointValue> listW = getCrossPoints(1);
            ArrayList<PointValue> listM = getCrossPoints(2);
            ArrayList<PointValue> listP = getCrossPoints(3);
            // All three lists must exist. Otherwise every slot stays 0 and onDrawFrame skips the
            // sparkle overlay. Textures are built with mContext, which onSurfaceCreated sets, not
            // with the parameter.
            if (listW != null && listM != null && listP != null) {
                mTextures[0] = loadCrossTexture(mContext, 1, listW, mWidth, mHeight);
                mTextures[1] = loadCrossTexture(mContext, 2, listM, mWidth, mHeight);
                mTextures[2] = loadCrossTexture(mContext, 3, listP, mWidth, mHeight);
            }
        }
    }

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();
        mFboToneCurve.reset();
        // GL ignores texture name 0, so slots that were never filled are skipped.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onDrawFrame(Fbo inputFbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordRotationBuffer(this.mRotation);

        // Level
        float profile = 203f;
        float dynamicRange = 1.15f;
        float max = 24f;

        // mRenderType must be at least 1, or the index -1 throws.
        int texture = mTextures[mRenderType - 1];
        // Both paths render the level pass into mFboResult and the tone curve into mFboResult2,
        // then write into inputFbo. Separate FBOs are used because a pass must not sample the
        // texture it renders into.
        if (texture == 0) {
            mFboResult.bind().bindTexture(0);
            mShaderLevel.draw(profile, dynamicRange, max, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind().bindTexture(0);
            mShaderToneCurve.draw(mFboResult.getTexture(0), mFboToneCurve.getTexture(0), mVertexBuffer, mCoordBuffer1);

            inputFbo.bind().bindTexture(0);
            mShaderPassthrough.draw(mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);
        } else {

            mFboResult.bind().bindTexture(0);
            mShaderLevel.draw(profile, dynamicRange, max, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind().bindTexture(0);
            mShaderToneCurve.draw(mFboResult.getTexture(0), mFboToneCurve.getTexture(0), mVertexBuffer, mCoordBuffer1);

            inputFbo.bind().bindTexture(0);
            // Screen-blends the cross texture, using rotation-dependent coordinates for the second
            // input.
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;

        // Both work FBOs match the surface size; the tone-curve FBO is fixed at 256x1 and built
        // from rgbPoints.
        mFboResult.init(mWidth, mHeight, 1, false, false);
        mFboResult2.init(mWidth, mHeight, 1, false, false);
        mFboToneCurve.init(256, 1, 1, false, false, rgbPoints, null, null, null);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean isThumbnail) {
        // Must be assigned before loadTexture, which reads mContext.
        mContext = context;
        mThumbRender = isThumbnail;

        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderToneCurve = (ShaderImageToneCurve) shaderManager.getShader(ShaderImageToneCurve.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderPassthrough = (ShaderImagePassthrough) shaderManager.getShader(ShaderImagePassthrough.class.getName());

        mShaderLevel.setProgram();
        mShaderToneCurve.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderPassthrough.setProgram();

        loadTexture(mContext);
    }

    /**
     * Keeps the reference only; the points take effect the next time loadTexture runs, i.e. in
     * onSurfaceCreated.
     */
    public void setCrossPoints(ArrayList<PointValue> list) {
        mCrossPoints = list;
    }
}
