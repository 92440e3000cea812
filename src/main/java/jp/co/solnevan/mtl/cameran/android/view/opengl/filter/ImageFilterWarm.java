/*
 * Gives images a warm look in five full-screen passes per frame. First comes a level adjustment.
 * Then come multiply, lighten and overlay blends with fixed drawable textures. Last, a normal
 * blend with a fourth texture is written back into the input FBO. Intermediate results alternate
 * between two FBOs that onSurfaceChanged sizes. onSurfaceCreated must run first, since it caches
 * the shaders, activates their programs and loads the textures.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterWarm extends ImageFilter {
    private ShaderImageLevel mShaderLevel;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;
    private ShaderImageOverlayBlend mShaderOverlayBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 1–4 hold the multiply, lighten, overlay and alpha textures in pass order; loadTexture
     * leaves slot 0 at 0.
     */
    private final int[] mTextures = new int[5];

    public ImageFilterWarm() {
        mRenderNum = 1;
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
        // Each drawable becomes one GL texture whose name is kept for the matching blend pass in
        // onDrawFrame.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.img_fx_warm_m_multiply);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.img_fx_warm_m_lighten);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.img_fx_warm_m_overlay);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.img_fx_warm_alpha);
    }

    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();
        // Deletes all five names; GL ignores the 0 in slot 0.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onDrawFrame(Fbo inputFbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // Coordinates chosen by mRenderType and passed as the second coordinate set to every blend
        // pass.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // Level
        float profile = 213f;
        float dynamicRange = 1.77f;
        float max = 49f;

        // Both branches run the same pass sequence.
        if (mThumbRender) {
            // Passes alternate between mFboResult and mFboResult2, so each pass reads the previous
            // output while writing the other FBO; reusing one FBO for both would sample the
            // texture being rendered.
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(profile, dynamicRange, max, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            // multiply
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderMultiplyBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // lighten
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLightenBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // overlay
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderOverlayBlend.draw(mFboResult.getTexture(0), mTextures[3], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // The final pass writes into inputFbo, so the caller finds the result in place.
            inputFbo.bind();
            inputFbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[4], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        } else {
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(profile, dynamicRange, max, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            // multiply
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderMultiplyBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // lighten
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLightenBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // overlay
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderOverlayBlend.draw(mFboResult.getTexture(0), mTextures[3], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // Writes the normal blend of the overlay result and the alpha texture back into
            // inputFbo.
            inputFbo.bind();
            inputFbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[4], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Both FBOs must be sized before the first onDrawFrame; this runs again on every size
        // change.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean isThumbnail) {
        // Shaders are fetched by class name and their programs set before loadTexture runs.
        mThumbRender = isThumbnail;

        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderMultiplyBlend = (ShaderImageMultiplyBlend) shaderManager.getShader(ShaderImageMultiplyBlend.class.getName());
        mShaderLightenBlend = (ShaderImageLightenBlend) shaderManager.getShader(ShaderImageLightenBlend.class.getName());
        mShaderOverlayBlend = (ShaderImageOverlayBlend) shaderManager.getShader(ShaderImageOverlayBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());

        mShaderLevel.setProgram();
        mShaderMultiplyBlend.setProgram();
        mShaderLightenBlend.setProgram();
        mShaderOverlayBlend.setProgram();
        mShaderNormalBlend.setProgram();

        loadTexture(context);
    }
}
