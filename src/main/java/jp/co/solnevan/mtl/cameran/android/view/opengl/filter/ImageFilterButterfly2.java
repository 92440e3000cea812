/*
 * Applies a four-pass image effect to a frame held in an Fbo and writes the result back into that
 * same Fbo. onSurfaceCreated fetches and activates the shaders and loads six overlay textures, and
 * onSurfaceChanged sizes two scratch Fbos to the surface. Each onDrawFrame then runs a level
 * adjustment, followed by soft-light, normal and screen blends against three overlays, alternating
 * between the scratch Fbos. Face render mode swaps in the second set of three overlays. Both setup
 * callbacks must run before the first draw, and onDestroy releases the Fbos and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterButterfly2 extends ImageFilter {
    /**
     * Asset names of the normal-mode overlays, in blend order: entry 0 feeds the soft-light pass,
     * entry 1 the normal pass and entry 2 the screen pass.
     */
    private static final String[] RES_FOR_NORMAL = { "butterfly02_filter01", "butterfly02_filter02", "butterfly02_filter03" };
    /**
     * Face-mode overlays with the same three roles; they are loaded into texture slots 3 to 5.
     */
    private static final String[] RES_FOR_FACE = { "butterfly02_3_filter01", "butterfly02_3_filter02", "butterfly02_3_filter03" };

    private ShaderImageLevel mShaderLevel;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private FloatBuffer mVertexBuffer;

    /**
     * The two scratch targets take turns as input and output, so no pass samples the texture it is
     * rendering into.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 0 to 2 hold the normal-mode overlays and slots 3 to 5 the face-mode ones, in the order
     * loadTexture fills them.
     */
    private final int[] mTextures = new int[6];


    @Override
    public void onDestroy() {
        // Marks the filter uninitialized before its GL objects are freed; the textures are loaded
        // again only by onSurfaceCreated.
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

        mShaderSoftLightBlend = (ShaderImageSoftLightBlend)smng.getShader(ShaderImageSoftLightBlend.class.getName());
        mShaderSoftLightBlend.setProgram();

        mShaderNormalBlend = (ShaderImageNormalBlend)smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderNormalBlend.setProgram();

        mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();

        // Loads both the normal and face sets up front, so switching render mode between frames
        // needs no reload.
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Both scratch Fbos take the surface size; onDrawFrame binds them without checking, so
        // this must have run first.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo src) {
        // The buffers are fetched again on every frame, so a change to mRenderType between frames
        // picks up the matching overlay coordinates.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // These constants are passed only to the level shader in the first pass; the blend passes
        // take no tuning values.
        final float in = 246;
        final float gamma = 2.13f;
        final float out = 34;

        final int tex;
        final int tex2;
        final int tex3;
        // Face mode only swaps which three texture names are used; the pass order and the shaders
        // stay the same.
        if(!isFaceRenderMode()){
            tex = mTextures[0];
            tex2 = mTextures[1];
            tex3 = mTextures[2];
        } else {
            tex = mTextures[3];
            tex2 = mTextures[4];
            tex3 = mTextures[5];
        }


        // 色調整
        mFboResult.bind().bindTexture(0);
        // Pass 1 reads the source frame into mFboResult, and it gets only the first coordinate
        // buffer because it blends no overlay.
        mShaderLevel.draw(in, gamma, out, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // ソフトライト
        mFboResult2.bind().bindTexture(0);
        // Pass 2 reads mFboResult and writes mFboResult2, so the input and output textures are
        // always different.
        mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // 通常
        mFboResult.bind().bindTexture(0);
        // Pass 3 overwrites the level result in mFboResult, which is no longer read after pass 2.
        mShaderNormalBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // スクリーン
        src.bind().bindTexture(0);
        // The final pass renders into src itself. This works because src's texture was read only
        // in pass 1; any later read of src would see the filtered image.
        mShaderScreenBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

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
        mTextures[1] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[1]));
        mTextures[2] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[2]));
        mTextures[3] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
        mTextures[4] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[1]));
        mTextures[5] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[2]));
    }

}
