/*
 * Renders the Romance look as a chain of five GPU passes, with the last pass written back into the
 * caller's frame buffer. The passes are a levels adjustment, a per-channel tone curve, and then
 * multiply, lighten and screen blends against three prepared textures. onSurfaceCreated fetches
 * the shaders and sets up their programs, and onSurfaceChanged sizes the frame buffers;
 * onDrawFrame needs both to have run first. Two full-size frame buffers are used in turn, so each
 * pass reads the previous result while it writes to the other one.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

public class ImageFilterRomance extends ImageFilter {

    /**
     * Each shader is taken from the shared ShaderManager in onSurfaceCreated and stays null until
     * then.
     */
    private ShaderImageLevel mShaderLevel;
    private ShaderImageToneCurve mShaderToneCurve;
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;
    private ShaderImagePSLightenBlend mShaderPSLightenBlend;
    private ShaderImagePSScreenBlend mShaderPSScreenBlend;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImagePassthrough mShaderPassthrough;

    private Context mContext;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;

    /**
     * Scales 0–255 control-point values down to the 0–1 range. For example, 17 becomes about
     * 0.0667 and 9 becomes about 0.0353.
     */
    private final float mScale = 1f/255f;

    /**
     * Each point is (input, output) after scaling, and both ends stay fixed at 0 and 255. In
     * between, 85 maps to 89 and 184 to 200, which lifts the midtones, while 17 drops to 9.
     */
    private final PointF[] rgbPoints = new PointF[]{
            new PointF(0 * mScale, 0 * mScale),
            new PointF(17 * mScale, 9 * mScale),
            new PointF(85 * mScale, 89 * mScale),
            new PointF(184 * mScale, 200 * mScale),
            new PointF(255 * mScale, 255 * mScale),
    };

    /**
     * Red curve points. They pull the upper midtones down a little, for example 139 maps to 124,
     * while 201 stays close to itself at 199.
     */
    private final PointF[] rPoints = new PointF[]{
            new PointF(0 * mScale, 0 * mScale),
            new PointF(19 * mScale, 7 * mScale),
            new PointF(80 * mScale, 78 * mScale),
            new PointF(139 * mScale, 124 * mScale),
            new PointF(201 * mScale, 199 * mScale),
            new PointF(255 * mScale, 255 * mScale),
    };

    /**
     * Green curve points. 64 is left unchanged, and 128 drops to 122.
     */
    private final PointF[] gPoints = new PointF[]{
            new PointF(0 * mScale, 0 * mScale),
            new PointF(64 * mScale, 64 * mScale),
            new PointF(128 * mScale, 122 * mScale),
            new PointF(200 * mScale, 193 * mScale),
            new PointF(255 * mScale, 255 * mScale),
    };

    /**
     * Blue curve points. They raise the shadows most: 54 maps to 77, and the gap narrows to 183
     * mapping to 192.
     */
    private final PointF[] bPoints = new PointF[]{
            new PointF(0 * mScale, 0 * mScale),
            new PointF(54 * mScale, 77 * mScale),
            new PointF(127 * mScale, 134 * mScale),
            new PointF(183 * mScale, 192 * mScale),
            new PointF(255 * mScale, 255 * mScale),
    };

    private FloatBuffer mCoordBuffer2;

    /**
     * mFboResult and mFboResult2 are the alternating intermediate targets. mFboToneCurve holds the
     * curve that is built from the four point arrays.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final Fbo mFboToneCurve = new Fbo();

    /**
     * Overlay textures for the three blend passes. Index 0 comes from a drawable, and indices 1
     * and 2 come from generated bitmaps.
     */
    private final int[] mTextures = new int[3];

    public ImageFilterRomance() {
        super();
        mRenderNum = 1;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so the filter counts as uninitialised. The frame buffers and
        // textures freed below have to be rebuilt by onSurfaceCreated and onSurfaceChanged before
        // the next draw.
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        mFboToneCurve.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean thumbRender) throws Exception {
        // Kept because onDrawFrame needs a Context to read the saved level settings from
        // FilterManager.
        mContext = context;
        mThumbRender = thumbRender;
        mShaderLevel = (ShaderImageLevel)smng.getShader(ShaderImageLevel.class.getName());
        mShaderToneCurve = (ShaderImageToneCurve)smng.getShader(ShaderImageToneCurve.class.getName());
        mShaderMultiplyBlend = (ShaderImageMultiplyBlend)smng.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderPSLightenBlend = (ShaderImagePSLightenBlend)smng.getShader(ShaderImagePSLightenBlend.class.getName());
        mShaderPSScreenBlend = (ShaderImagePSScreenBlend)smng.getShader(ShaderImagePSScreenBlend.class.getName());

        mShaderLightenBlend = (ShaderImageLightenBlend)smng.getShader(ShaderImageLightenBlend.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderPassthrough = (ShaderImagePassthrough) smng.getShader(ShaderImagePassthrough.class.getName());
        // Every program is set up here before loadTexture runs and before any draw call uses it.
        mShaderLevel.setProgram();
        mShaderToneCurve.setProgram();
        mShaderMultiplyBlend.setProgram();
        mShaderPSLightenBlend.setProgram();
        mShaderPSScreenBlend.setProgram();
        mShaderLightenBlend.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderPassthrough.setProgram();

        loadTexture(mContext);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // The intermediate targets match the output size, so each pass covers the whole frame. The
        // curve target is fixed at 256 by 1, matching the 0–255 range of the control points.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
        mFboToneCurve.init(256, 1, 1 , false, false,
                rgbPoints, rPoints, gPoints, bPoints);
    }


    @Override
    public void onDrawFrame(Fbo fbo) {
        // mCoordBuffer1 samples the source through map 1. mCoordBuffer2 is replaced right after by
        // a buffer for the current mRotation, so only the overlay textures follow the rotation.
        mVertexBuffer = GLES20Util.getVertexBuffer();

        // Rotation
        mCoordBuffer1 = mCoordBuffer2 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordRotationBuffer(mRotation);

        // Thumbnails keep the neutral values max 255, mid 1.0 and min 0. Full renders take the
        // three values from FilterManager instead.
        int max = 255;
        float mid = 1.0f;
        int min = 0;
        FilterManager filter = FilterManager.getInstance();
        if (!mThumbRender) {
            max = filter.getLevelMaxOld(mContext);
            mid = filter.getLevelMidOld(mContext);
            min = filter.getLevelMinOld(mContext);
        }
        Logger.d("Romance", "RomanceLevel max=%d mid=%f min=%d", max, mid, min);

        // Pass 1 applies levels to the caller's input texture and writes the result into
        // mFboResult.
        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(
                max,mid,min,
                fbo.getTexture(0),mVertexBuffer,mCoordBuffer1);

        mFboResult2.bind().bindTexture(0);
        // Pass 2 samples the curve texture as its second input. It writes to mFboResult2 because
        // mFboResult is being read.
        mShaderToneCurve.draw(mFboResult.getTexture(0),mFboToneCurve.getTexture(0),mVertexBuffer,mCoordBuffer1);

        // Multiply
        mFboResult.bind().bindTexture(0);
        // Pass 3 writes back into mFboResult, since pass 2 has already consumed its contents, and
        // blends with texture 0.
        mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // PSLighten
        mFboResult2.bind().bindTexture(0);
        // Pass 4 reads the multiply result, uses parameter 0.25 with texture 1, and writes into
        // mFboResult2.
        mShaderPSLightenBlend.draw(0.25f, mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // PSScreen
        fbo.bind().bindTexture(0);
        // The final pass draws into the caller's fbo, so the output replaces the input. This is
        // only possible because fbo's texture was read in pass 1 and is not read again.
        mShaderPSScreenBlend.draw(0.15f, mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    @Override
    protected String[] getResourcesFileForFace() {
        // Both resource lists are null, because this class loads its textures directly in
        // loadTexture.
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected void loadTexture(Context context) {
        // Both bitmap sides use the window width, so the generated overlays are square. The
        // inherited mWidth and mHeight are set here as a side effect.
        mWidth = mHeight = CameranApp.WINDOW_WIDTH;
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.romance_filter03);
        // Textures 1 and 2 are built from bitmaps that createBitmap makes at that size from the
        // given string arguments.
        mTextures[1] = GLES20Util.loadTexture(createBitmap(mWidth, mHeight, "e6179b"));
        mTextures[2] = GLES20Util.loadTexture(createBitmap(mWidth, mHeight, "e66fa3"));
    }
}
