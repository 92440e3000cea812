/*
 * Level-adjusts the source frame and screen-blends one of two drawable overlays onto it, writing
 * into the caller's FBO. The overlays are loaded from app drawables, and both resource-list
 * getters return null. mRenderType 3 uses its own level values with mTextures[2]. Any other type,
 * and thumbnail rendering, use the other set with mTextures[1]. onSurfaceCreated must run before
 * drawing to fetch the shaders and textures, and onSurfaceChanged must size the intermediate FBO.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * 花火2用のフィルタークラス.
 *
 */
public class ImageFilterHanabi2 extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1 and 2 receive the drawable overlays in loadTexture; onDestroy passes the whole array
	 * to glDeleteTextures.
	 */
	private final int[]	mTextures = new int[3];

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
		mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());

		mShaderLevel.setProgram();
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

		// Refetched per frame because mCoordBuffer2 is built from the current mRenderType.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		// Thumbnails ignore mRenderType when choosing level values and overlay, but the overlay
		// coordinates in mCoordBuffer2 still follow it.
		if (mThumbRender) {
			//サムネイル
			final float lv1 = 187.0f;
			final float lv2 = 1.89f;
			final float lv3 = 46.0f;

			final int renderTexId = mTextures[1];

			mFboResult.bind();
			mFboResult.bindTexture(0);

			mShaderLevel.draw(
					lv1, lv2, lv3,
					src.getTexture(0),
					mVertexBuffer, mCoordBuffer1);

			// Writing into src makes the caller's Fbo hold the filtered frame.
			src.bind();
			src.bindTexture(0);
			mShaderScreenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		} else {
			//各バリエーション
			final float lv1;
			final float lv2;
			final float lv3;
			final int renderTexId;

			// Example: mRenderType 3 gives levels 235, 1.69, 46 and mTextures[2]; mRenderType 1
			// gives 187, 1.89, 46 and mTextures[1].
			if (mRenderType != 3) {
				lv1 = 187.0f;
				lv2 = 1.89f;
				lv3 = 46.0f;
				renderTexId = mTextures[1];
			} else {
				lv1 = 235.0f;
				lv2 = 1.69f;
				lv3 = 46.0f;
				renderTexId = mTextures[2];
			}

			// Level-adjusted output lands in mFboResult, which the screen-blend pass then samples
			// while rendering into src.
			mFboResult.bind();
			mFboResult.bindTexture(0);

			mShaderLevel.draw(
					lv1, lv2, lv3,
					src.getTexture(0),
					mVertexBuffer, mCoordBuffer1);

			src.bind();
			src.bindTexture(0);
			mShaderScreenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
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
	protected void loadTexture(final Context context) {
		// Overlays come from packaged drawables, not filter file paths, which is why the
		// resource-file getters return null.
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.hanabi2_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.hanabi2_3_filter01);
	}

}
