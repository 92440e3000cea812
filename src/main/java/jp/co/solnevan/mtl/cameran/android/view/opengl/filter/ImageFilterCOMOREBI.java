/*
 * Runs a four-pass effect on a frame Fbo and leaves the result in that Fbo. onSurfaceCreated
 * activates a level shader plus soft-light, color-dodge and multiply blend shaders, then loads six
 * overlay textures. onSurfaceChanged sizes two scratch Fbos, and each draw alternates between them
 * before the last pass writes back into the source. Whether face render mode is on decides which
 * three overlays feed the blend passes. onDestroy frees the scratch Fbos and all six textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorDodgeBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterCOMOREBI extends ImageFilter {
    /**
     * Normal-mode overlay assets: entry 0 goes to the soft-light pass, entry 1 to color dodge and
     * entry 2 to multiply.
     */
    private static final String[] RES_FOR_NORMAL = { "kokage_filter01", "kokage_filter02", "kokage_filter03" };
    /**
     * Face-mode counterparts in the same order, stored in texture slots 3 to 5.
     */
    private static final String[] RES_FOR_FACE = { "kokage_3_filter01", "kokage_3_filter02", "kokage_3_filter03" };

    private ShaderImageLevel mShaderLevel;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;
    private ShaderImageColorDodgeBlend mShaderColorDodgeBlend;
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;

    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private FloatBuffer mVertexBuffer;

    /**
     * Ping-pong targets: each blend pass reads one of them and writes the other, so a pass never
     * samples its own render target.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Six GL texture names, normal set first and face set second, all deleted together in
     * onDestroy.
     */
    private final int[] mTextures = new int[6];


    @Override
    public void onDestroy() {
        // The filter is flagged uninitialized before its resources go away; the textures come back
        // only through onSurfaceCreated.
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

        mShaderColorDodgeBlend = (ShaderImageColorDodgeBlend)smng.getShader(ShaderImageColorDodgeBlend.class.getName());
        mShaderColorDodgeBlend.setProgram();

        mShaderMultiplyBlend = (ShaderImageMultiplyBlend)smng.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderMultiplyBlend.setProgram();

        // Loads all six overlays at surface creation, so a mode change while drawing needs no
        // loading.
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // The scratch Fbos are sized to the surface and must be ready before onDrawFrame binds
        // them.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo src) {
        // The second coordinate buffer depends on mRenderType, so it is looked up each frame
        // rather than cached at setup.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // The level shader is the only consumer of these three constants.
        final float in = 236;
        final float gamma = 2.91f;
        final float out = 20;

        final int tex;
        final int tex2;
        final int tex3;
        // Picks slots 0 to 2 outside face mode and slots 3 to 5 inside it; the blend roles per
        // index do not change.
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
        // First pass: the level adjustment of the source goes into mFboResult, using only the base
        // coordinates since no overlay is involved.
        mShaderLevel.draw(in, gamma, out, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // ソフトライト
        mFboResult2.bind().bindTexture(0);
        // Second pass: mFboResult is blended with the first overlay into mFboResult2.
        mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // 覆い焼きカラー
        mFboResult.bind().bindTexture(0);
        // Third pass: reusing mFboResult as the target is possible because its level output was
        // already consumed by the second pass.
        mShaderColorDodgeBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // 乗算
        src.bind().bindTexture(0);
        // The last pass writes into src. Its texture was last read in the first pass, so this
        // overwrite does not feed back into any input.
        mShaderMultiplyBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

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
