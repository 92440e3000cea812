/*
 * Applies a five-pass effect in place on the out FBO's frame: a level adjustment, then multiply,
 * two color burn and overlay blends. The blends use four textures loaded by path from
 * RES_FOR_NORMAL. The passes alternate between two intermediate FBOs, and the last pass writes
 * back into out. getResourcesFileForNormal hands out the same name array that loadTexture uses to
 * build the paths. onSurfaceCreated and onSurfaceChanged must run before onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorBurnBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterBlue2 extends ImageFilter {

    /**
     * Order matters: entry i is loaded into mTextures[i + 1] and becomes tex(i + 1) in
     * onDrawFrame, so reordering the entries changes which blend each image feeds.
     */
    private static final String[] RES_FOR_NORMAL = new String[] {"blue_filter01",
        "blue_filter02",
        "blue_filter03",
        "blue_filter04"};

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    private final int[] mTextures = new int[11];

    /* level */
    private ShaderImageLevel mShaderLevel;

    /* multiply */
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;

    /* color burn */
    private ShaderImageColorBurnBlend mShaderColorBurnBlend;

    /* overlay */
    private ShaderImageOverlayBlend mShaderOverlayBlend;

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender) throws Exception {
        this.mThumbRender = thumbRender;

        // Shaders are fetched by class name and cast, each followed by its setProgram call, before
        // the textures load.
        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();

        mShaderMultiplyBlend = (ShaderImageMultiplyBlend) shaderManager.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderMultiplyBlend.setProgram();

        mShaderColorBurnBlend = (ShaderImageColorBurnBlend) shaderManager.getShader(ShaderImageColorBurnBlend.class.getName());
        mShaderColorBurnBlend.setProgram();

        mShaderOverlayBlend = (ShaderImageOverlayBlend) shaderManager.getShader(ShaderImageOverlayBlend.class.getName());
        mShaderOverlayBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {

        // The intermediates are sized to the surface so every pass renders full-frame; this must
        // run again after a size change.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo out) {

        this.mVertexBuffer = GLES20Util.getVertexBuffer();
        this.mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        this.mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // The level values are the same for every mRenderType: 246, 2.61 and 34.
        float in, gamma, out_w;

        in = 246.0f;
        gamma = 2.61f;
        out_w = 34.0f;

        int tex1, tex2, tex3, tex4;

        if(mRenderType != 3) {
            // Slots 1 to 4 hold the RES_FOR_NORMAL images in array order.
            tex1 = mTextures[1];
            tex2 = mTextures[2];
            tex3 = mTextures[3];
            tex4 = mTextures[4];
        } else {
            tex1 = mTextures[1];
            tex2 = mTextures[2];
            tex3 = mTextures[3];
            tex4 = mTextures[4];
        }

        // Pass 1 reads out's texture and writes the level-adjusted copy into mFboResult, leaving
        // out free to be the final target.
        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(in, gamma, out_w, out.getTexture(0), mVertexBuffer, mCoordBuffer1);

        mFboResult2.bind().bindTexture(0);
        mShaderMultiplyBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // Two consecutive color burn passes, with tex2 and then tex3; each reads the other FBO's
        // result because a texture cannot be sampled while it is rendered into.
        mFboResult.bind().bindTexture(0);
        mShaderColorBurnBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult2.bind().bindTexture(0);
        mShaderColorBurnBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // The overlay pass with tex4 writes the final result back into out.
        out.bind().bindTexture(0);
        mShaderOverlayBlend.draw(mFboResult2.getTexture(0), tex4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        // Returns the shared static array itself, so a caller that changes its entries also
        // changes the paths loadTexture builds.
        return RES_FOR_NORMAL;
    }

    @Override
    protected void loadTexture(Context context) {
        // The path joins folder and name; for example, "11/normal" and "blue_filter01" give
        // "11/normal/blue_filter01", which goes to the inherited single-argument loadTexture.
        mTextures[1] = loadTexture(String.format("%s/%s", "11/normal", RES_FOR_NORMAL[0]));
        mTextures[2] = loadTexture(String.format("%s/%s", "11/normal", RES_FOR_NORMAL[1]));
        mTextures[3] = loadTexture(String.format("%s/%s", "11/normal", RES_FOR_NORMAL[2]));
        mTextures[4] = loadTexture(String.format("%s/%s", "11/normal", RES_FOR_NORMAL[3]));
    }
}
