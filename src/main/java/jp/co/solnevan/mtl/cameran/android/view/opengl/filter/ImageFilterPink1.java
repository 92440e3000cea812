/*
 * Applies a four-pass overlay effect to the frame in the caller's Fbo and writes the result back
 * into it. The passes are a level adjustment, a screen blend, a normal blend and a second screen
 * blend, each with its own overlay texture. onSurfaceCreated fetches the three shaders and loads
 * the textures, and onSurfaceChanged sizes the two private Fbos that the passes alternate between.
 * onDestroy frees those Fbos and textures, so both surface callbacks must run again before
 * drawing.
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

public class ImageFilterPink1 extends ImageFilter {

	/**
	 * Intermediate target. Because no pass reads the Fbo it writes, the passes alternate between
	 * this one and mFboResult2.
	 */
	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1 to 3 hold the overlays for thumbnails and for render types other than 3. Slots 4 to
	 * 6 are used only for render type 3 outside thumbnail mode.
	 */
	private final int[] mTextures = new int[7];

	private ShaderImageLevel mShaderLevel;

	private ShaderImageNormalBlend mShaderNormalBlend;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	/**
	 * Clears the initialised flag, resets both Fbos and deletes every entry of mTextures while the
	 * GL context is current.
	 */
	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	/**
	 * mThumbRender takes the fbo flag and selects the branch in onDrawFrame. Shaders are looked up
	 * by class name, so a differently typed registration fails the cast.
	 */
	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng, boolean fbo)
			throws Exception {
		mThumbRender = fbo;

		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class
				.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng
				.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) smng
				.getShader(ShaderImageNormalBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();

		loadTexture(context);
	}

	/**
	 * Both Fbos take the surface size so that the passes keep the input's resolution. This must
	 * run before the first draw.
	 */
	@Override
	public void onSurfaceChanged(int width, int height) throws Exception {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo fbo) {
		// VertexBuffer
		mVertexBuffer = GLES20Util.getVertexBuffer();

		// CoordBuffer
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// The second coordinate buffer depends on mRenderType and is passed only to blend passes,
		// alongside the overlay texture.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float levelFade;
		float levelMin;
		float levelMax;
		int texture1;
		int texture2;
		int texture3;
		// The thumbnail branch ignores mRenderType and always uses overlays 1 to 3.
		if (mThumbRender) {
			levelMax = 241f;
			levelFade = 1.83f;
			levelMin = 46f;

			texture1 = mTextures[1];
			texture2 = mTextures[2];
			texture3 = mTextures[3];

			// Pass 1 applies the level adjustment to the input texture and writes it into
			// mFboResult.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(levelMax, levelFade, levelMin,
					fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// mFboResult is reused as a target here, because its texture was already read in pass
			// 2.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0),
					texture2, mVertexBuffer, mCoordBuffer1,
					mCoordBuffer2);

			// The screen-blend shader runs a second time here, with overlay three, and writes into
			// the caller's Fbo. That Fbo's texture was last read in pass 1.
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// Render type 3 picks overlays 4 to 6. The level values match in both cases.
			if (mRenderType != 3) {
				levelMax = 241f;
				levelFade = 1.83f;
				levelMin = 46f;

				texture1 = mTextures[1];
				texture2 = mTextures[2];
				texture3 = mTextures[3];
			} else {
				levelMax = 241f;
				levelFade = 1.83f;
				levelMin = 46f;

				texture1 = mTextures[4];
				texture2 = mTextures[5];
				texture3 = mTextures[6];
			}

			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(levelMax, levelFade, levelMin,
					fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0),
					texture2, mVertexBuffer, mCoordBuffer1,
					mCoordBuffer2);

			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}

	/**
	 * No resource file list. The overlays are drawables loaded in loadTexture.
	 */
	@Override
	protected String[] getResourcesFileForNormal() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	/**
	 * Fills slots 1 to 6, which onDrawFrame reads by index.
	 */
	@Override
	protected void loadTexture(Context context) {
		mTextures[1] = GLES20Util.loadTexture(context,
				R.drawable.flower1_filter01);

		mTextures[2] = GLES20Util.loadTexture(context,
				R.drawable.flower1_filter02);

		mTextures[3] = GLES20Util.loadTexture(context,
				R.drawable.flower1_filter03);

		mTextures[4] = GLES20Util.loadTexture(context,
				R.drawable.flower1_3_filter01);

		mTextures[5] = GLES20Util.loadTexture(context,
				R.drawable.flower1_3_filter02);

		mTextures[6] = GLES20Util.loadTexture(context,
				R.drawable.flower1_3_filter03);
	}
}
