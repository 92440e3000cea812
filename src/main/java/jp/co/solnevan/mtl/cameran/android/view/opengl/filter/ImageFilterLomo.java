/*
 * Applies a three-pass effect to the image held in the caller's frame buffer. A level pass writes
 * into a first offscreen buffer. A screen blend then mixes that result with a bundled source
 * texture into a second buffer. Finally a normal blend mixes that with a bundled blend texture and
 * writes the result back into the input buffer. onSurfaceCreated must run first to fetch the three
 * shaders and load both textures, and onSurfaceChanged must size the two offscreen buffers before
 * any frame is drawn.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterLomo extends ImageFilter {

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private ShaderImageLevel mShaderLevel;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageNormalBlend mShaderNormalBlend;

	/**
	 * Slots 1 and 2 hold the screen-blend and normal-blend textures; onDestroy hands the whole
	 * array to glDeleteTextures.
	 */
	private final int[] mTextures = new int[3];

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;
	{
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
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.cam_eff_ns_blnd_src);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.cam_eff_ns_blnd_blnd);
	}

	@Override
	public void onDestroy() {
		mInitilized = false;

		mFboResult.reset();
		mFboResult2.reset();

		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onDrawFrame(final Fbo inputFbo) {
		// The buffers are fetched again on every frame. The second coordinate buffer follows
		// mRenderType, so the bundled textures are mapped by the current render type, while the
		// level pass reads the input through map entry 1 only.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		if (mThumbRender) {
			// The input texture is read in this first pass and written only in the last, so the
			// two intermediate buffers keep every pass from sampling the texture it renders into.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(210, 1.43f, 48, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			inputFbo.bind();
			inputFbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		} else {
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(210, 1.43f, 48, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			inputFbo.bind();
			inputFbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}

	@Override
	public void onSurfaceChanged(final int width, final int height) {
		// Both intermediates take the surface size so each pass covers the whole input; run this
		// again whenever the surface size changes, before the next frame.
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onSurfaceCreated(final Context context, final ShaderManager shaderManager, final boolean isThumbRender) {
		mThumbRender = isThumbRender;

		mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());

		// The programs are set up before loadTexture runs, so a failure to get a shader stops here
		// before any texture is created.
		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();

		loadTexture(context);
	}
}
