/*
 * Applies a levels adjustment in two passes. The input FBO's texture is drawn through the level
 * shader into a private FBO, then copied back into the input FBO with a passthrough shader,
 * because sampling a texture attached to the bound framebuffer is undefined in OpenGL ES. Level
 * values are read from FilterManager on every frame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * レベル補正フィルタ
 *
 */
public class ImageFilterAutoLevel extends ImageFilter{

    private ShaderImageLevel mShaderLevel;
    private ShaderImagePassthrough  mShaderPassthrough;

    private final Fbo mFboResult = new Fbo();

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;

    private Context mContext;


    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, final boolean thumbRender) {
        mContext = context;
        mThumbRender = thumbRender;

        // Both shaders come from the shared ShaderManager cache; a null result would fail at
        // setProgram.
        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderPassthrough = (ShaderImagePassthrough) shaderManager.getShader(ShaderImagePassthrough.class.getName());

        mShaderLevel.setProgram();
        mShaderPassthrough.setProgram();
    }

    @Override
    public void onSurfaceChanged(final int w, final int h) {
        // The result buffer matches the surface size and is rebuilt whenever initialize sees a new
        // size.
        mFboResult.init(w, h, 1, false, false);

    }


    @Override
    public void onDrawFrame(final Fbo fbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);

        final FilterManager filterManager = FilterManager.getInstance();
        int exMax = filterManager.getLevelMaxNew(mContext);
        float exMid = filterManager.getLevelMidNew(mContext);
        int exMin = filterManager.getLevelMinNew(mContext);

        // A range whose min is not below max, for example 200 and 200, is replaced by fixed
        // defaults.
        if(exMin == exMax || exMin > exMax) {
            exMax = 209;
            exMid = 2.37F;
            exMin = 22;
        }

        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(exMax, exMid, exMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);  // ★ OpenGL ES 2.0

        fbo.bind().bindTexture(0);
        mShaderPassthrough.draw(mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);  // ★ OpenGL ES 2.0
    }


    @Override
    public void onDestroy() {
        // Clearing the flag makes the next initialize rebuild the shaders and the FBO. With
        // mRenderNum set to 1, changeRenderType always returns 1 afterwards.
        mInitilized = false;

        mFboResult.reset();
        
        mRenderNum = 1;
    }

	@Override
	protected void loadTexture(Context context) {
	}

	/**
	 * Null from both resource lists makes existsResources report true without touching storage.
	 */
	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return null;
	}




}
