/*
 * Gives the frame a toy-camera look in two passes. The source frame is leveled with fixed
 * parameters into mFboResult, then normal-blended with an overlay texture back into the source
 * framebuffer. onSurfaceCreated fetches the two shaders and loads the overlay, onSurfaceChanged
 * sizes the framebuffers, and onDestroy frees them along with the textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * トイカメライメージ2
 * 
 */
public class ImageFilterToy1 extends ImageFilter {

	/**
	 * Holds the leveled frame between the two passes. It is needed because the level pass samples
	 * srcFbo's texture and so cannot draw into srcFbo directly.
	 */
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private ShaderImageLevel mShaderLevel;
	private ShaderImageNormalBlend mShaderNormalBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final int[] mTextures = new int[2];

	public ImageFilterToy1() {
		super();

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
	protected void loadTexture(Context context) {
		// The overlay is stored in slot 1, the slot the blend pass reads.
		mTextures[1] = GLES20Util.loadTexture(context, 2130838415);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager sm, boolean thumbRender) {
		mThumbRender = thumbRender;

		mShaderLevel = (ShaderImageLevel) sm.getShader(ShaderImageLevel.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) sm.getShader(ShaderImageNormalBlend.class.getName());
		
		mShaderLevel.setProgram();
		mShaderNormalBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo srcFbo) {
		// Buffers are fetched again every frame, so a change of mRenderType takes effect on the
		// next draw. The overlay coordinates follow mRenderType unchanged.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		// Both branches run the same two passes with the same values, so mThumbRender does not
		// change the output here.
		if(mThumbRender){
			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				mShaderLevel.draw(216.0F, 1.58F, 53.0F, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			}

			srcFbo.bind();
			{
				srcFbo.bindTexture(0);
				mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}
		}else{
			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				mShaderLevel.draw(216.0F, 1.58F, 53.0F, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			}

			srcFbo.bind();
			{
				srcFbo.bindTexture(0);
				mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}
		}

	}

	@Override
	public void onDestroy() {
		// Clears the initialised flag, frees both framebuffers and deletes the texture array.
		mInitilized = false;
		
		mFboResult.reset();
		mFboResult2.reset();

		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}
}
