/*
 * Applies a four-pass overlay effect to the frame in the caller's Fbo and writes the result back
 * into that same Fbo. onSurfaceCreated fetches the shader programs and loads six overlay textures,
 * and onSurfaceChanged sizes two private Fbos to the surface. onDrawFrame then runs a level
 * adjustment followed by screen, normal and lighten blends, passing the image back and forth
 * between the two private Fbos. onDestroy frees the Fbos and textures, so onSurfaceCreated and
 * onSurfaceChanged have to run again before the next draw.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterOrnament extends ImageFilter {

	/**
	 * Intermediate target for the passes. A pass never reads the Fbo it writes, so results
	 * alternate between this one and mFboResult2.
	 */
	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Overlay texture names. Slots 1 to 3 hold the set used for thumbnails and for every render
	 * type except 3. Slots 4 to 6 hold the set used for render type 3 outside thumbnail mode.
	 */
	private final int[] mTextures = new int[7];

	private ShaderImageLevel mShaderLevel;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private ShaderImageNormalBlend mShaderNormalBlend;

	private ShaderImageLightenBlend mShaderLightenBlend;

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	/**
	 * Clears the initialised flag, resets both intermediate Fbos and deletes every entry of
	 * mTextures, so it has to run while the GL context that created them is current.
	 */
	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	/**
	 * The fbo flag is kept as mThumbRender and selects the thumbnail branch in onDrawFrame. Each
	 * shader is looked up by its class name, so a different type registered under that name fails
	 * the cast.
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
		mShaderLightenBlend = (ShaderImageLightenBlend) smng
				.getShader(ShaderImageLightenBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();
		mShaderLightenBlend.setProgram();

		loadTexture(context);
	}

	/**
	 * Both intermediate Fbos take the surface size, so every pass keeps the input's resolution.
	 * This has to run before the first draw.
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
		// The first coordinate buffer maps the base image of every pass. The second, chosen by
		// mRenderType, goes only to the blend passes along with the overlay texture.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float levelFade;
		float levelMin;
		float levelMax;
		int texture1;
		int texture2;
		int texture3;
		// Thumbnail rendering always uses overlays 1 to 3, whatever mRenderType is.
		if (mThumbRender) {
			levelMax = 241f;
			levelFade = 1.83f;
			levelMin = 46f;

			texture1 = mTextures[1];
			texture2 = mTextures[2];
			texture3 = mTextures[3];

			// Pass 1 applies the level adjustment to the input texture and writes it into
			// mFboResult, using only the first coordinate buffer.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(levelMax, levelFade, levelMin,
					fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// Pass 3 writes mFboResult again, which is allowed because pass 2 has already read its
			// texture.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult2.getTexture(0),
					texture2, mVertexBuffer, mCoordBuffer1,
					mCoordBuffer2);

			// The final lighten pass overwrites the caller's Fbo. Its texture was read only in
			// pass 1, so no pass reads and writes it at once.
			fbo.bind();
			fbo.bindTexture(0);
			mShaderLightenBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// Outside thumbnail mode, render type 3 swaps in overlays 4 to 6. The level values are
			// identical in both cases.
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
			mShaderLightenBlend.draw(mFboResult.getTexture(0), texture3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}

	/**
	 * Returns no resource file list, because the overlays come from drawables loaded in
	 * loadTexture.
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
	 * Fills slots 1 to 6 of mTextures, which onDrawFrame reads by index.
	 */
	@Override
	protected void loadTexture(Context context) {
		mTextures[1] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_filter01);

		mTextures[2] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_filter02);

		mTextures[3] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_filter03);

		mTextures[4] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_3_filter01);

		mTextures[5] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_3_filter02);

		mTextures[6] = GLES20Util.loadTexture(context,
				R.drawable.ornaments_3_filter03);
	}
}
