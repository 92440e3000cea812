/*
 * Level-adjusts the source frame and screen-blends an overlay texture over it, writing the result
 * back into the caller's FBO. onSurfaceCreated fetches the level and screen-blend shaders and
 * loads two overlays: one for normal render mode and one for face render mode. onSurfaceChanged
 * sizes the intermediate FBOs to the surface. Each onDrawFrame renders src through
 * ShaderImageLevel into mFboResult. It then draws mFboResult, blended with the overlay chosen by
 * isFaceRenderMode, back into src.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * 花火用のフィルタークラス.
 *
 */
public class ImageFilterHanabi extends ImageFilter {

	/**
	 * Base name of the normal-mode overlay under the "11/normal" filter path;
	 * getResourcesFileForNormal also returns it.
	 */
	private static final String[] RES_FOR_NORMAL = {
		"hanabi_filter01"
	};

	private static final String[] RES_FOR_FACE = {
		"hanabi_3_filter01"
	};

	private ShaderImageLevel mShaderLevel;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Index 0 holds the normal-mode overlay and index 1 the face-mode overlay; onDestroy deletes
	 * both.
	 */
	private final int[]	mTextures = new int[2];

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(
			final Context context,
			final ShaderManager smng,
			final boolean				thumbRender
			) throws Exception {

		mThumbRender	= thumbRender;

		mShaderLevel = (ShaderImageLevel)smng.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();

		mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());
		mShaderScreenBlend.setProgram();

		loadTexture(context);

	}

	@Override
	public void onSurfaceChanged(
			final int width,
			final int height
			) throws Exception {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(final Fbo src) {

		// Buffers are fetched on every frame because the overlay coordinates come from
		// mRenderType, which can change between frames.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		// Fixed parameters passed to ShaderImageLevel in this order, the same for both render
		// modes.
		final float lv1 = 246.0f;
		final float lv2 = 2.13f;
		final float lv3 = 34.0f;
		final int renderTexId;

		if (!isFaceRenderMode()) {
			renderTexId = mTextures[0];
		} else {
			renderTexId = mTextures[1];
		}

		// The level result goes to mFboResult so the next pass can sample it while rendering into
		// src.
		mFboResult.bind().bindTexture(0);
		mShaderLevel.draw(
				lv1, lv2, lv3,
				src.getTexture(0),
				mVertexBuffer, mCoordBuffer1);

		src.bind().bindTexture(0);
		mShaderScreenBlend.draw(
				mFboResult.getTexture(0),
				renderTexId,
				mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return RES_FOR_NORMAL;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return RES_FOR_FACE;
	}

	@Override
	protected void loadTexture(final Context context) {
		// Each path combines a fixed subdirectory with the first entry of the matching resource
		// array, so array order decides which texture lands in each slot.
		mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
		mTextures[1] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
	}
}
