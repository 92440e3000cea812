/*
 * Applies one of two six-pass effects in place on the out FBO's frame, chosen on every frame by
 * whether mRenderType equals 3. Each effect first applies a level adjustment to out's texture. It
 * then blends in five overlay textures through soft light, screen, normal, screen and screen
 * passes, ping-ponging between two intermediate FBOs and writing the last pass back into out. The
 * two effects differ only in their level values and in their texture set, slots 1 to 5 or 6 to 10
 * of mTextures. onSurfaceCreated and onSurfaceChanged must run before onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterBlue extends ImageFilter {

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Holds two sets of five overlay names: slots 1 to 5 for the flower5 images and slots 6 to 10
     * for the flower5_3 images, as loadTexture assigns them.
     */
    private final int[] mTextures = new int[11];

    /* level */
    private ShaderImageLevel mShaderLevel;

    /* softlight */
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;

    /* screen */
    private ShaderImageScreenBlend mShaderScreenBlend;

    /* normalblend */
    private ShaderImageNormalBlend mShaderNormalBlend;

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();

        // Deletes all eleven slots in one call; slots that hold 0 are ignored by glDeleteTextures.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender) throws Exception {
        this.mThumbRender = thumbRender;

        // Each shader is looked up by its fully qualified class name and cast; a manager entry of
        // another type would throw ClassCastException here.
        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderSoftLightBlend = (ShaderImageSoftLightBlend) shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());

        // setProgram is called once per shader at surface creation, not on every frame.
        mShaderLevel.setProgram();
        mShaderSoftLightBlend.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderNormalBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {

        // Both intermediates take the surface size so that each full-frame pass maps one-to-one;
        // this must rerun when the surface size changes.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo out) {

        // Fetched again every frame; mCoordBuffer2 follows the current mRenderType, while the
        // level pass uses only mCoordBuffer1.
        this.mVertexBuffer = GLES20Util.getVertexBuffer();
        this.mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        this.mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        float in, gamma, out_w;

        // Any mRenderType other than 3 takes this branch; for example, mRenderType 0 uses the
        // level values 187, 1.89 and 46 and textures from slots 1 to 5.
        if(mRenderType != 3) {
            in = 187.0f;
            gamma = 1.89f;
            out_w = 46.0f;

            int tex1, tex2, tex3, tex4, tex5;

            tex1 = mTextures[1];
            tex2 = mTextures[2];
            tex3 = mTextures[3];
            tex4 = mTextures[4];
            tex5 = mTextures[5];

            // Pass 1 writes a level-adjusted copy of out's texture into mFboResult; out is read
            // only here and written only in the last pass, so it is never sampled while bound.
            mFboResult.bind();
            mFboResult.bindTexture(0);

            mShaderLevel.draw(in, gamma, out_w, out.getTexture(0), mVertexBuffer, mCoordBuffer1);

            // From here on, each pass reads the FBO that the previous pass wrote and renders into
            // the other one, since sampling the texture being rendered into is undefined in OpenGL
            // ES.
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            // Normal blend of the intermediate with tex3, back into mFboResult2.
            mShaderNormalBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // The final screen pass with tex5 writes into out, replacing the source frame with the
            // result.
            out.bind();
            out.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), tex5, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        } else {
            in = 235.0f;
            gamma = 1.69f;
            out_w = 46.0f;

            int tex1, tex2, tex3, tex4, tex5;

            tex1 = mTextures[6];
            tex2 = mTextures[7];
            tex3 = mTextures[8];
            tex4 = mTextures[9];
            tex5 = mTextures[10];

            // Same six-pass chain and FBO order as the other branch; only the level values and
            // textures differ, so a change to the pass order in one branch must be mirrored in the
            // other.
            mFboResult.bind();
            mFboResult.bindTexture(0);

            mShaderLevel.draw(in, gamma, out_w, out.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            out.bind();
            out.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), tex5, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }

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
        // Slots 1 to 5 feed the branch for render types other than 3, with slot 1 as tex1 through
        // slot 5 as tex5.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.flower5_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.flower5_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.flower5_filter03);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.flower5_filter04);
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.flower5_filter05);

        // Slots 6 to 10 feed the mRenderType 3 branch, with slot 6 as tex1 through slot 10 as
        // tex5.
        mTextures[6] = GLES20Util.loadTexture(context, R.drawable.flower5_3_filter01);
        mTextures[7] = GLES20Util.loadTexture(context, R.drawable.flower5_3_filter02);
        mTextures[8] = GLES20Util.loadTexture(context, R.drawable.flower5_3_filter03);
        mTextures[9] = GLES20Util.loadTexture(context, R.drawable.flower5_3_filter04);
        mTextures[10] = GLES20Util.loadTexture(context, R.drawable.flower5_3_filter05);
    }
}
