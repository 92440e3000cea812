/*
 * Applies a two-pass effect to a frame Fbo: a level adjustment into a scratch Fbo, then a normal
 * blend with one overlay, rendered back into the source. Face render mode picks which of two
 * overlay textures is used. Shaders and both overlays are prepared in onSurfaceCreated and the
 * scratch Fbos are sized in onSurfaceChanged, so both must run before drawing. onDestroy releases
 * the Fbos and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterColorful extends ImageFilter {
    /**
     * One normal-mode overlay asset, loaded into texture slot 0.
     */
    private static final String[] RES_FOR_NORMAL = { "Flower10_filter01" };
    /**
     * One face-mode overlay asset, loaded into texture slot 1.
     */
    private static final String[] RES_FOR_FACE = { "Flower10_3_filter01" };

    private ShaderImageLevel mShaderLevel;
    private ShaderImageNormalBlend mShaderNormalBlend;

    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private FloatBuffer mVertexBuffer;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slot 0 holds the normal overlay and slot 1 the face overlay.
     */
    private final int[] mTextures = new int[2];


    @Override
    public void onDestroy() {
        // Marks the filter uninitialized, then frees the Fbos and both textures.
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(final Context context, ShaderManager smng, boolean rend)
            throws Exception {
        mThumbRender = rend;

        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();

        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderNormalBlend.setProgram();

        // Loads both overlays at creation, so toggling face mode needs no reload.
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Sizes the scratch Fbos to the surface before the first frame.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo src) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // Refetched each frame because the item coordinates depend on the current mRenderType.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // Passed only to the level shader in the first pass.
        final float in = 246;
        final float gamma = 2.61f;
        final float out = 54;

        final int tex;
        // Outside face mode slot 0 is used, and in face mode slot 1.
        if(!isFaceRenderMode()){
            tex = mTextures[0];
        } else {
            tex = mTextures[1];
        }


        // 色調整（ベース）
        mFboResult.bind().bindTexture(0);
        // The base pass writes the level-adjusted source into mFboResult, so src is free to be the
        // target of the next pass.
        mShaderLevel.draw(in, gamma, out, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // 通常（上乗せ）
        src.bind().bindTexture(0);
        // The normal blend reads mFboResult plus the overlay and draws the final image into src.
        mShaderNormalBlend.draw(mFboResult.getTexture(0), tex, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

    }



    @Override
    protected String[] getResourcesFileForFace() {
        return RES_FOR_FACE;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return RES_FOR_NORMAL;
    }

    @Override
    protected void loadTexture(final Context context) {
        mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
        mTextures[1] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
    }

}
