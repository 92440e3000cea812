/*
 * Runs a level pass, a screen blend and a normal blend in sequence on the image in the caller's
 * frame buffer, using its own bundled source and blend textures and its own level parameters. The
 * two intermediate results go into offscreen buffers, and the final result is written back into
 * the input buffer. Shaders and textures come from onSurfaceCreated, and the buffer sizes come
 * from onSurfaceChanged; both must happen before onDrawFrame. onDestroy releases the buffers and
 * textures.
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

public class ImageFilterMarron extends ImageFilter {

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private ShaderImageLevel mShaderLevel;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageNormalBlend mShaderNormalBlend;

	/**
	 * loadTexture fills only indices 1 and 2: the texture for the screen blend and the texture for
	 * the normal blend.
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
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.cam_eff_mr_blnd_src);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.cam_eff_mr_blnd_blnd);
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
		// The coordinates for the bundled textures depend on mRenderType, which can differ between
		// frames, so all three buffers are looked up on each draw.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		if (mThumbRender) {
			// Each pass binds its target buffer before drawing. The input buffer is sampled in the
			// first pass and rendered into only in the third, which avoids reading and writing one
			// texture in a single pass.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(244, 1.45f, 17, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			inputFbo.bind();
			inputFbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		} else {
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(244, 1.45f, 17, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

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
		// Both offscreen buffers must match the surface dimensions; call this on every size change
		// before drawing.
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onSurfaceCreated(final Context context, final ShaderManager shaderManager, final boolean isThumbRender) {
		mThumbRender = isThumbRender;

		mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();

		// Loaded last, after the shader programs are ready; the texture ids land in mTextures for
		// onDrawFrame and onDestroy.
		loadTexture(context);
	}
}
