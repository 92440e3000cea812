/*
 * Tints the caller's frame by three colour values in two passes: the RGB shader renders the frame
 * into a private buffer, and a passthrough shader copies the result back, because a pass cannot
 * sample the texture it is drawing into. onSurfaceCreated must run before drawing, and
 * onSurfaceChanged must size the buffer before the first frame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageRGB;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterRGB extends ImageFilter {

    private ShaderImagePassthrough mShaderPassthrough;
    private ShaderImageRGB mShaderRGB;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;
    /**
     * Hold the last values given to the four-argument onDrawFrame; they start at 0 and are reused
     * by the one-argument overload.
     */
    private float mRed;
    private float mGreen;
    private float mBlue;

    private final Fbo mFboResult = new Fbo();

    public ImageFilterRGB() {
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
    }

    @Override
    public void onDestroy() {
        // メモリ管理
        mInitilized = false;
        mFboResult.reset();
    }

    @Override
    public void onDrawFrame(Fbo fbo) {
        mFboResult.bind();
        mFboResult.bindTexture(0);
        mShaderRGB.draw(mRed, mGreen, mBlue, fbo.getTexture(0), mVertexBuffer, mCoordBuffer);

        fbo.bind();
        fbo.bindTexture(0);
        mShaderPassthrough.draw(mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);
    }
    
    /**
     * Stores the three values so that later plain onDrawFrame calls reuse them, then draws.
     */
    public void onDrawFrame(Fbo fbo, float r, float g, float b) {
        mRed = r;
        mGreen = g;
        mBlue = b;
        onDrawFrame(fbo);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // フレームバッファ作成
        mFboResult.init(width, height, 1, false, false);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean isThumb) {
        mThumbRender = isThumb;
        mShaderRGB = (ShaderImageRGB) shaderManager.getShader(ShaderImageRGB.class.getName());
        mShaderPassthrough = (ShaderImagePassthrough) shaderManager.getShader(ShaderImagePassthrough.class.getName());

        // セットアップ
        mShaderRGB.setProgram();
        mShaderPassthrough.setProgram();

        // Fetched once here and reused by every frame.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);
    }
}
