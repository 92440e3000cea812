/*
 * Applies a six-pass effect in place on the out FBO's frame: a level adjustment followed by
 * lighten, screen, normal, screen and soft light blends with five overlay textures. The passes
 * ping-pong between two intermediate FBOs, and the last pass writes back into out. When
 * mRenderType is 3, the level values change and three of the five textures are swapped, while tex1
 * and tex4 stay the same in both variants. onSurfaceCreated and onSurfaceChanged must run before
 * onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterButterfly extends ImageFilter {

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 1 to 5 hold the butterfly images, and slots 7, 8 and 10 hold the butterfly_3 images
     * that stand in for slots 2, 3 and 5 when mRenderType is 3.
     */
    private final int[] mTextures = new int[11];

    private ShaderImageLevel mShaderLevel;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();

        // Deletes every slot in one call; slots that were never loaded hold 0, which
        // glDeleteTextures ignores.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender) throws Exception {
        this.mThumbRender = thumbRender;

        // Each shader is fetched from the manager by class name and cast, and setProgram is called
        // on all five before the textures load.
        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderLightenBlend = (ShaderImageLightenBlend) shaderManager.getShader(ShaderImageLightenBlend.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());
        mShaderSoftLightBlend = (ShaderImageSoftLightBlend) shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());

        mShaderLevel.setProgram();
        mShaderLightenBlend.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderNormalBlend.setProgram();
        mShaderSoftLightBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {

        // Both intermediates take the surface size; this must rerun after a size change or passes
        // would render at the old resolution.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(Fbo out) {

        this.mVertexBuffer = GLES20Util.getVertexBuffer();
        this.mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // mCoordBuffer2 is selected by the current mRenderType on every frame and is passed only
        // to the blend passes.
        this.mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        float in, gamma, out_w;
        int tex1, tex2, tex3, tex4, tex5;

        // Example: mRenderType 3 gives the level values 235, 1.69 and 46 and textures from slots
        // 1, 7, 8, 4 and 10; any other value gives 187, 1.89 and 46 and slots 1 to 5, the same
        // level values ImageFilterBlue uses.
        if (mRenderType != 3) {
            in = 187.0f;
            gamma = 1.89f;
            out_w = 46.0f;

            tex1 = mTextures[1];
            tex2 = mTextures[2];
            tex3 = mTextures[3];
            tex4 = mTextures[4];
            tex5 = mTextures[5];

        } else {
            in = 235.0f;
            gamma = 1.69f;
            out_w = 46.0f;

            tex1 = mTextures[1];
            tex2 = mTextures[7];
            tex3 = mTextures[8];
            tex4 = mTextures[4];
            tex5 = mTextures[10];
        }

        // Pass 1 writes a level-adjusted copy of out's texture into mFboResult; out is not bound
        // again until the last pass, so it is never sampled while being drawn.
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderLevel.draw(in, gamma, out_w, out.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // From here, each pass reads the FBO the previous pass wrote and renders into the other,
        // since OpenGL ES leaves sampling the current render target undefined.
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderLightenBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // Normal blend of the screened intermediate with tex3, back into mFboResult2.
        mShaderNormalBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // A soft light pass with tex5, rather than a screen pass, produces the result written into
        // out.
        out.bind();
        out.bindTexture(0);
        mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex5, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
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
        // Slots 1 and 4 are used by both branches; slots 2, 3 and 5 are used only when mRenderType
        // is not 3.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.butterfly_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.butterfly_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.butterfly_filter03);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.butterfly_filter04);
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.butterfly_filter05);

        // Slots 7, 8 and 10 replace slots 2, 3 and 5 as tex2, tex3 and tex5 in the mRenderType 3
        // branch.
        mTextures[7] = GLES20Util.loadTexture(context, R.drawable.butterfly_3_filter02);
        mTextures[8] = GLES20Util.loadTexture(context, R.drawable.butterfly_3_filter03);
        mTextures[10] = GLES20Util.loadTexture(context, R.drawable.butterfly_3_filter05);
    }
}
