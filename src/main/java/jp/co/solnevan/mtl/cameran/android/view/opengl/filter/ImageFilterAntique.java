/*
 * Applies a three-pass effect in place on the frame held by the out FBO: a level adjustment, then
 * a screen blend and a multiply blend with two bundled overlay textures. onSurfaceCreated fetches
 * the shaders and loads the textures, and onSurfaceChanged sizes the two intermediate FBOs, so
 * both must run before onDrawFrame. onDrawFrame then chains the passes through those FBOs.
 * onDestroy clears mInitilized and releases the FBOs and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterAntique extends ImageFilter {

    public ImageFilterAntique() {
        mRenderNum = 1;
    }

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * GL texture names for the two overlay images, filled by loadTexture and deleted together in
     * onDestroy.
     */
    private final int[] mTextures = new int[2];

    /* level */
    private ShaderImageLevel mShaderLevel;

    /* screen */
    private ShaderImageScreenBlend mShaderScreenBlend;

    /* multiply */
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();

        // Deletes both names in one call; a slot that was never loaded holds 0, which
        // glDeleteTextures ignores.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender) throws Exception {
        this.mThumbRender = thumbRender;

        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();

        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();

        mShaderMultiplyBlend = (ShaderImageMultiplyBlend) shaderManager.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderMultiplyBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {

        // Both intermediates match the surface size, so every pass draws full-frame at one-to-one
        // resolution; this must run again whenever the surface size changes.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo out) {

        // The buffers are fetched again on every frame, and mCoordBuffer2 depends on mRenderType,
        // so a change of render type takes effect on the next frame.
        this.mVertexBuffer = GLES20Util.getVertexBuffer();
        this.mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        this.mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // Fixed values passed as the first three arguments of ShaderImageLevel.draw for every
        // render type.
        float in, gamma, out_w;

        in = 230.0f;
        gamma = 2.21f;
        out_w = 42.0f;

        int tex1, tex2;

        tex1 = mTextures[0];
        tex2 = mTextures[1];

        // Pass 1 reads the source from out's texture and writes into mFboResult, so out is never
        // sampled while it is the render target.
        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(in, gamma, out_w, out.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Passes alternate between the two FBOs because sampling a texture while rendering into it
        // is undefined in OpenGL ES; pass 2 reads mFboResult and writes mFboResult2.
        mFboResult2.bind().bindTexture(0);
        mShaderScreenBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // The final pass writes back into out, replacing the original frame with the filtered
        // result.
        out.bind().bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected void loadTexture(Context context) {
        // Called from onSurfaceCreated, where a GL context is current, which uploading a texture
        // requires.
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.walden_filter01);
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.walden_filter02);
    }
}
