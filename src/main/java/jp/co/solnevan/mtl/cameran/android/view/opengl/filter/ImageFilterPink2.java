/*
 * Applies a four-pass overlay effect to the frame in the caller's Fbo and writes the result back
 * into that Fbo. The passes are a level adjustment, a soft-light blend, a screen blend and a
 * normal blend, each with its own overlay texture. onSurfaceCreated fetches the four shaders and
 * loads six overlays, and onSurfaceChanged sizes two private Fbos that the passes alternate
 * between. onDestroy releases the Fbos and textures, so both surface callbacks have to run again
 * before the next draw.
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

public class ImageFilterPink2 extends ImageFilter {

	/**
	 * Intermediate target. A pass never reads the Fbo it writes, so results alternate between this
	 * one and mFboResult2.
	 */
	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1 to 3 hold the overlays for thumbnails and for render types other than 3. Slots 4 to
	 * 6 serve render type 3 outside thumbnail mode.
	 */
	private final int[] mTextures = new int[7];

	private ShaderImageLevel mShaderLevel;

	private ShaderImageSoftLightBlend mShaderSoftLightBlend;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private ShaderImageNormalBlend mShaderNormalBlend;

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	/**
	 * Clears the initialised flag, resets both Fbos and deletes every entry of mTextures, which
	 * requires the creating GL context to be current.
	 */
	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	/**
	 * The fbo flag becomes mThumbRender, which selects the branch in onDrawFrame. Each shader is
	 * found by class name, and the cast fails if another type is registered under that name.
	 */
	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng, boolean fbo)
			throws Exception {
		mThumbRender = fbo;

		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class
				.getName());
		mShaderSoftLightBlend = (ShaderImageSoftLightBlend) smng
				.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng
				.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) smng
				.getShader(ShaderImageNormalBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderSoftLightBlend.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();

		loadTexture(context);
	}

	/**
	 * Both Fbos match the surface size so that every pass keeps the input's resolution. This must
	 * precede the first draw.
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
		// The first coordinate buffer maps each pass's base image. The second is chosen by
		// mRenderType and goes only to blend passes, with the overlay.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float levelFade;
		float levelMin;
		float levelMax;
		int texture1;
		int texture2;
		int texture3;
		// Thumbnail rendering always uses overlays 1 to 3, regardless of mRenderType.
		if (mThumbRender) {
			levelMax = 241f;
			levelFade = 1.83f;
			levelMin = 46f;

			texture1 = mTextures[1];
			texture2 = mTextures[2];
			texture3 = mTextures[3];

			// Pass 1 writes the level-adjusted input into mFboResult, using only the first
			// coordinate buffer.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(levelMax, levelFade, levelMin,
					fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// Pass 2 soft-light blends overlay one over the levelled image into mFboResult2.
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderSoftLightBlend.draw(mFboResult.getTexture(0), texture1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// Pass 3 screen-blends overlay two back into mFboResult, whose texture pass 2 has
			// already consumed.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0),
					texture2, mVertexBuffer, mCoordBuffer1,
					mCoordBuffer2);

			// The final normal blend with overlay three overwrites the caller's Fbo. Its texture
			// was read only in pass 1.
			fbo.bind();
			fbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// Outside thumbnail mode, render type 3 selects overlays 4 to 6. The level values are
			// the same either way.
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
			mShaderSoftLightBlend.draw(mFboResult.getTexture(0), texture1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0),
					texture2, mVertexBuffer, mCoordBuffer1,
					mCoordBuffer2);

			fbo.bind();
			fbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}

	/**
	 * Returns no resource file list, because the overlays are drawables loaded in loadTexture.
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
	 * Fills slots 1 to 6 of mTextures, which onDrawFrame indexes directly.
	 */
	@Override
	protected void loadTexture(Context context) {
		mTextures[1] = GLES20Util.loadTexture(context,
				R.drawable.flower9_filter01);

		mTextures[2] = GLES20Util.loadTexture(context,
				R.drawable.flower9_filter02);

		mTextures[3] = GLES20Util.loadTexture(context,
				R.drawable.flower9_filter03);

		mTextures[4] = GLES20Util.loadTexture(context,
				R.drawable.flower9_3_filter01);

		mTextures[5] = GLES20Util.loadTexture(context,
				R.drawable.flower9_3_filter02);

		mTextures[6] = GLES20Util.loadTexture(context,
				R.drawable.flower9_3_filter03);
	}
}
