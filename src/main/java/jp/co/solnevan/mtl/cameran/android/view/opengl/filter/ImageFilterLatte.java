/*
 * Applies a four-pass look to a caller-supplied Fbo: level correction, desaturation, a screen
 * blend and a color-burn blend, with the last pass written back into that Fbo. Unlike
 * drawable-based filters, it takes its two overlays from files named in RES_FOR_NORMAL, and it
 * reports the same list to the base class. Shaders and overlays are set up in onSurfaceCreated and
 * the two scratch Fbos in onSurfaceChanged, and onDrawFrame needs both. Every render type uses the
 * same overlays and settings; only the overlay coordinates vary.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorBurnBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterLatte extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageSaturation mShaderSaturation;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageColorBurnBlend mShaderColorBurnBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private final int[] mTextures = new int[2];

	/**
	 * The order of this array matters: loadTexture puts index 0 into the screen-blend slot and
	 * index 1 into the color-burn slot.
	 */
	private static final String[] RES_FOR_NORMAL
	= {
		  "brannan_filter01", "brannan_filter02"
	};

	public ImageFilterLatte() {
		mRenderNum = 1;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return RES_FOR_NORMAL;
	}

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng,
			boolean thumbRender) throws Exception {
		mThumbRender = thumbRender;

		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();
		mShaderSaturation = (ShaderImageSaturation) smng.getShader(ShaderImageSaturation.class.getName());
		mShaderSaturation.setProgram();
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
		mShaderScreenBlend.setProgram();

		mShaderColorBurnBlend = (ShaderImageColorBurnBlend) smng.getShader(ShaderImageColorBurnBlend.class.getName());
		mShaderColorBurnBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(final int width, final int height)
			throws Exception {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	protected void loadTexture(Context context) {
		// The overlays come from file paths built by getFilterFilePath under "11/normal" and are
		// loaded through the inherited single-argument loadTexture. The Context argument is not
		// used.
		mTextures[0] = loadTexture(getFilterFilePath(
				"11/normal", RES_FOR_NORMAL[0]));
		mTextures[1] = loadTexture(getFilterFilePath(
				"11/normal", RES_FOR_NORMAL[1]));
	}

	@Override
	public void onDrawFrame(Fbo fbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// mCoordBuffer2 still follows mRenderType, although the textures and level values below do
		// not depend on it.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
		// リソース指定
		float inputMax = 221;
		float gamma = 1.84f;
		float inputMin = 63f;;
		int texture1 = mTextures[0];
		int texture2 = mTextures[1];
		// レベル補正
		mFboResult.bind().bindTexture(0);
		// The caller's frame is read here, before fbo is rebound as the final target in the last
		// pass.
		mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
		// 彩度調整
		mFboResult2.bind().bindTexture(0);
		// Saturation 0.7 is a single-input pass, so it takes no overlay and no item coordinates.
		// It writes mFboResult2, leaving mFboResult free for the next blend.
		mShaderSaturation.draw(0.7f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);
		// レイヤー1を合成
		mFboResult.bind().bindTexture(0);
		mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		// レイヤー2を合成
		fbo.bind().bindTexture(0);
		// The color-burn pass writes into the caller's fbo, replacing the original frame with the
		// result.
		mShaderColorBurnBlend.draw(mFboResult.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}
}
