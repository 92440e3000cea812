/*
 * Restyles the caller's frame in five GPU passes: a levels adjustment, a screen blend with a
 * texture of cross sprites painted at supplied points, a lighten blend with one overlay, a tone
 * curve, and a lighten blend with a second overlay written back into the caller's buffer.
 * onSurfaceCreated fetches the shaders and loads the textures, and onSurfaceChanged sizes the
 * working buffers and builds the curve table; only then can onDrawFrame run. Cross points given to
 * setCrossPoints are filtered and thinned before they are painted into the sprite texture.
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
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.PointValue;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.BitmapUtils;

public class ImageFilterPinkle extends ImageFilter {

    /**
     * Scales 0–255 levels to the 0–1 range; for example 36 becomes about 0.141.
     */
    private final float mUnitScale = 1.0f / 255.0f;

    /**
     * Shared curve in which each point maps an input level to an output level: 36 rises to 53 and
     * 129 to 159, which brightens shadows and midtones while 0 and 255 stay fixed.
     */
    private final PointF[] rgbPoints = new PointF[]{
            new PointF(0 * mUnitScale, 0 * mUnitScale),
            new PointF(36 * mUnitScale, 53 * mUnitScale),
            new PointF(129 * mUnitScale, 159 * mUnitScale),
            new PointF(218 * mUnitScale, 232 * mUnitScale),
            new PointF(255 * mUnitScale, 255 * mUnitScale),
    };
    /**
     * Red maps black to 27, so shadows gain red.
     */
    private final PointF[] rPoints = new PointF[]{
            new PointF(0 * mUnitScale, 27 * mUnitScale),
            new PointF(206 * mUnitScale, 217 * mUnitScale),
            new PointF(255 * mUnitScale, 255 * mUnitScale),
    };
    /**
     * Green's first point is input 22 at output 0.
     */
    private final PointF[] gPoints = new PointF[]{
            new PointF(22 * mUnitScale, 0 * mUnitScale),
            new PointF(196 * mUnitScale, 192 * mUnitScale),
            new PointF(255 * mUnitScale, 255 * mUnitScale),
    };
    private final PointF[] bPoints = new PointF[]{
            new PointF(0 * mUnitScale, 0 * mUnitScale),
            new PointF(255 * mUnitScale, 255 * mUnitScale),
    };

    private ShaderImageLevels2 mShaderLevels2;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageToneCurve mShaderToneCurve;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    /**
     * mFboResult and mFboResult2 take turns as pass targets, so no pass samples the texture it
     * renders into; mFboToneCurve holds the 256×1 curve table.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboToneCurve = new Fbo();
    /**
     * Slot 0 holds the cross sprites, and slots 1 and 2 hold the two lighten overlays.
     */
    private final int[] mTextures = new int[3];

    /**
     * Read only when loadTexture runs, so later changes do not reach a cross texture that is
     * already loaded.
     */
    private ArrayList<PointValue> mCrossPoints;

    private int mWidth;
    private int mHeight;

    private boolean isDebug = false;

    /**
     * Set in onSurfaceCreated; used to draw the cross sprites and to read the level settings on
     * each frame.
     */
    private Context mContext;

    /**
     * Returns the points to paint for a render number, or null if none remain. Points below a
     * diffBrightness threshold are dropped first, and then only every interval-th survivor is
     * kept.
     */
    private ArrayList<PointValue> getCrossPoints(int renderNum) {
        ArrayList<PointValue> crossPoints = null;

        if (mCrossPoints != null) {
            int underValue = 3;
            int interval = 10;
            ArrayList<PointValue> points = new ArrayList<PointValue>();

            // Case 1 uses interval 30, or (size/500)*3 above 5000 points, so 10,000 points give
            // 60. Cases 2 and 3 use 10 or size/500, and case 3 lowers the threshold to 0. Above
            // 5000 points the division yields at least the fixed value, so the interval never
            // falls below it.
            switch (renderNum) {
            case 1:
                underValue = 3;
                interval = 30;

                if (mCrossPoints.size() > 5000) {
                    interval = (int) (((float) mCrossPoints.size() / 500.0f) * 3);
                }

                break;
            case 2:
                underValue = 3;

                if (mCrossPoints.size() > 5000) {
                    interval = (int) ((float) mCrossPoints.size() / 500.0f);
                }

                break;
            case 3:
                underValue = 0;
                interval = 10;

                if (mCrossPoints.size() > 5000) {
                    interval = (int) ((float) mCrossPoints.size() / 500.0f);
                }

                break;
            }

            for (int i = 0; i < mCrossPoints.size(); i++) {
                PointValue point = mCrossPoints.get(i);
                if (point.diffBrightness >= underValue) {
                    points.add(point);
                }
            }

            // Walks backwards so that a removal never shifts indices still to be checked; with
            // interval 30, 95 points keep indices 0, 30, 60 and 90.
            for (int i = points.size() - 1; i >= 0; i--) {
                if (i % interval != 0) {
                    points.remove(i);
                }
            }

            if (isDebug) {
                Logger.debug("Pinkle", "renderType=%d underValue=%d interval=%d CrossPoints=%d points=%d", renderNum, underValue, interval,
                        mCrossPoints.size(), points.size());
            }

            // An empty result is returned as null, which loadTexture treats as no cross texture.
            crossPoints = points.isEmpty() ? null : points;
        }
        return crossPoints;
    }

    /**
     * Paints the sprite onto a transparent bitmap of the given size, once per point, centred on
     * the point and with that point's own alpha, then uploads the bitmap and returns the texture
     * id. Render number 0 selects the second sprite drawable.
     */
    private int loadCrossTexture(Context context, int renderNum, ArrayList<PointValue> points, int width, int height) {
        int resDrawableId = R.drawable.btn_filter_thumb_common_pinkle_cross;
        if (renderNum == 0) {
            resDrawableId = R.drawable.btn_filter_thumb_common_pinkle_cross2;
        }

        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);

        Bitmap cross = BitmapUtils.decodeResource(context.getResources(), resDrawableId);
        // For example, a 20×20 sprite at point (100, 50) is drawn from (90, 40).
        int offsetX = cross.getWidth() / 2;
        int offsetY = cross.getHeight() / 2;

        if (isDebug) {
            Logger.debug("Pinkle", "renderType=%d %dx%d cross=%dx%d", renderNum, width, height, cross.getWidth(), cross.getHeight());
        }

        Paint paint = new Paint();
        for (PointValue point : points) {
            paint.setAlpha(point.getCrossImageAlpha());
            canvas.drawBitmap(cross, point.x - offsetX, point.y - offsetY, paint);
        }

        cross.recycle();

        return GLES20Util.loadTexture(dst, true);
    }

    public void setCrossPoints(ArrayList<PointValue> values) {
        mCrossPoints = values;
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    /**
     * The cross texture is square at the window width, not the surface size. It is drawn with
     * mContext, which onSurfaceCreated sets to the same context it passes here.
     */
    @Override
    protected void loadTexture(Context context) {
        mWidth = mHeight = CameranApp.WINDOW_WIDTH;

        ArrayList<PointValue> crossPoints = getCrossPoints(1);
        // With no cross points no cross texture is loaded, and mTextures[0] keeps its zero entry,
        // which the screen blend in onDrawFrame then samples.
        if (crossPoints != null) {

            // loadTexture: renderType=1
            mTextures[0] = loadCrossTexture(mContext, 1, crossPoints, mWidth, mHeight);
        }
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_pinkle2);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_pinkle3);
    }

    @Override
    public void onDestroy() {
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        mFboToneCurve.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    /**
     * The five passes alternate targets, each reading what the previous one wrote; the last pass
     * writes into fbo, whose texture the first pass read. The overlay coordinates are built from
     * mRotation.
     */
    @Override
    public void onDrawFrame(Fbo fbo) {

        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordRotationBuffer(mRotation);

        FilterManager filterManager = FilterManager.getInstance();
        // Read on every frame, so level changes apply on the next draw.
        int levelMax = filterManager.getLevelMaxNew(mContext);
        float levelMid = filterManager.getLevelMidNew(mContext);
        int levelMin = filterManager.getLevelMinNew(mContext);

        // 範囲が不正な場合は既定値を使う
        if (levelMin == levelMax || levelMin > levelMax) {
            levelMin = 22;
            levelMax = 209;
            levelMid = 2.37f;
        }

        // Level
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderLevels2.draw(levelMin, levelMid, levelMax, 0.0f, 1.0f, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Screen 1
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // Lighten
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // Tone Curve
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // The second input is the curve table, not an image.
        mShaderToneCurve.draw(mFboResult.getTexture(0), mFboToneCurve.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Lighten
        fbo.bind();
        fbo.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    /**
     * Builds the curve table from the four point arrays alongside the two surface-sized buffers.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;

        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
        mFboToneCurve.init(256, 1, 1, false, false, rgbPoints, rPoints, gPoints, bPoints);
    }

    /**
     * Must run before onDrawFrame, because the shader fields stay null until they are set here; it
     * also loads the textures.
     */
    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean isThumb) {
        mContext = context;
        mThumbRender = isThumb;

        mShaderLevels2 = (ShaderImageLevels2) shaderManager.getShader(ShaderImageLevels2.class.getName());
        mShaderToneCurve = (ShaderImageToneCurve) shaderManager.getShader(ShaderImageToneCurve.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderLightenBlend = (ShaderImageLightenBlend) shaderManager.getShader(ShaderImageLightenBlend.class.getName());

        mShaderLevels2.setProgram();
        mShaderToneCurve.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderLightenBlend.setProgram();

        // textureの読み込み
        loadTexture(mContext);
    }
}
