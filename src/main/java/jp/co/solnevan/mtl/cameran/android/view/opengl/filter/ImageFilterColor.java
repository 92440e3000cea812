/*
 * Colors a frame Fbo in three passes: a level adjustment, an overlay blend, then a screen blend,
 * with the result written back into the source Fbo. The overlay pass always uses the same texture,
 * and the screen pass uses one of three textures chosen by mRenderType. Shaders and four drawable
 * textures are prepared in onSurfaceCreated, the two scratch Fbos are sized in onSurfaceChanged,
 * and onDestroy releases both.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterColor extends ImageFilter {
    private ShaderImageLevel mShaderLevel;
    private ShaderImageOverlayBlend mShaderOverlayBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private FloatBuffer mVertexBuffer;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slot 0 is the shared overlay-pass texture; slots 1 to 3 are the screen-pass textures for
     * mRenderType 1, 2 and any other value.
     */
    private final int[] mTextures = new int[4];


    @Override
    public void onDestroy() {
        // Clears the initialized flag before deleting the two Fbos and all four texture names.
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

        mShaderOverlayBlend = (ShaderImageOverlayBlend) smng.getShader(ShaderImageOverlayBlend.class.getName());
        mShaderOverlayBlend.setProgram();

        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();

        // Loads all four drawables at once, so mRenderType can change between frames without
        // reloading.
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Sizes both intermediate Fbos to the surface; onDrawFrame relies on them already being
        // initialized.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo src) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // Level constants consumed only by the first pass.
        final float in = 244;
        final float gamma = 1.45f;
        final float out = 17;

        final int tex1;
        final int tex2;

        // mRenderType 1 uses slot 1 and 2 uses slot 2; any other value, for example 3 or 0, falls
        // through to slot 3. tex1 is slot 0 in every branch.
        if(mRenderType==1) {
            tex1 = mTextures[0];
            tex2 = mTextures[1];
        } else if(mRenderType==2) {
            tex1 = mTextures[0];
            tex2 = mTextures[2];
        } else {
            tex1 = mTextures[0];
            tex2 = mTextures[3];
        }


        // 色調整
        mFboResult.bind().bindTexture(0);
        // The level output of the source goes into mFboResult.
        mShaderLevel.draw(in, gamma, out, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // オーバーレイ
        mFboResult2.bind().bindTexture(0);
        // The overlay blend reads mFboResult and writes mFboResult2, so only two scratch targets
        // are needed for three passes.
        mShaderOverlayBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // スクリーン
        src.bind().bindTexture(0);
        // The screen blend writes the final image into src, reading mFboResult2; src's own texture
        // was read only in the first pass.
        mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

    }



    @Override
    protected String[] getResourcesFileForFace() {
        // Null because the textures come from drawables in loadTexture rather than from filter
        // asset names.
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected void loadTexture(final Context context) {
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.color_filter01);
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.color_filter02_1);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.color_filter02_2);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.color_filter02_3);
    }

}
