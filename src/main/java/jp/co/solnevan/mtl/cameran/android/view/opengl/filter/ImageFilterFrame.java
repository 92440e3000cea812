/*
 * Overlays one of three frame images on a picture held in an Fbo. The frame is blended into a
 * scratch Fbo and then copied back into the input Fbo, so the caller reads the result from the Fbo
 * it passed in. onDrawFrame(Fbo, int) stores the frame number, and onDrawFrame(Fbo) uses whatever
 * number is stored.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterFrame extends ImageFilter {

    private final Fbo mFboResult = new Fbo();
    private ShaderImagePassthrough mShaderPassthrough;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;
    /**
     * Frame textures in order frame_01, frame_02, frame_03, chosen by the 1-based mFrameNo.
     */
    private final int[] mTextures = new int[3];

    private int mFrameNo = 0;

    public ImageFilterFrame() {
        mRenderNum = 1;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumb) {
        mThumbRender = thumb;
        mShaderPassthrough = (ShaderImagePassthrough) manager.getShader(ShaderImagePassthrough.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) manager.getShader(ShaderImageNormalBlend.class.getName());
        mShaderPassthrough.setProgram();
        mShaderNormalBlend.setProgram();
        // Buffers are fetched once here and reused on every frame; the same coordinate buffer
        // serves both blend inputs.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The scratch Fbo matches the render size so the passthrough copy maps pixel for pixel.
        mFboResult.init(width, height, 1, false, false);
    }

    @Override
    protected void loadTexture(Context context) {
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.frame_01);
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.frame_02);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.frame_03);
    }

    @Override
    public void onDrawFrame(Fbo image) {
        // Drawing into the scratch Fbo first, then copying back, keeps each pass from reading the
        // texture it renders into.
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The frame index is mFrameNo - 1, so valid numbers are 1 to 3; e.g. frameNo 2 picks
        // mTextures[1], frame_02.
        mShaderNormalBlend.draw(image.getTexture(0), mTextures[mFrameNo-1], mVertexBuffer, mCoordBuffer, mCoordBuffer);

        image.bind();
        image.bindTexture(0);
        // The copy back puts the blended result into the caller's Fbo.
        mShaderPassthrough.draw(mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);
    }

    /**
     * The number stays stored, so later calls to onDrawFrame(Fbo) reuse the last frame chosen
     * here.
     */
    public void onDrawFrame(Fbo image, int frameNo){
        mFrameNo = frameNo;
        onDrawFrame(image);
    }

    @Override
    public void onDestroy() {
        // Frees the scratch Fbo and all three frame textures; onSurfaceCreated must run again
        // before drawing.
        mInitilized = false;
        mFboResult.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
