/*
 * Runs three passes per frame. It level-adjusts src into mFboResult, lighten-blends that with a
 * first overlay into mFboResult2, then screen-blends mFboResult2 with a second overlay back into
 * src. The two FBOs alternate so that no pass samples the texture it renders into. Overlays come
 * in a normal pair and a face pair, both loaded from filter file paths, and isFaceRenderMode picks
 * the pair each frame. onSurfaceCreated fetches the three shaders and loads the textures;
 * onSurfaceChanged must size both FBOs before drawing.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * 花火3用のフィルタークラス.
 *
 */
public class ImageFilterHanabi3 extends ImageFilter {

	/**
	 * Order matters: entry 0 feeds the lighten pass and entry 1 the screen pass, through
	 * mTextures[0] and mTextures[1].
	 */
	private static final String[] RES_FOR_NORMAL = {
		"hanabi3_filter01",
		"hanabi3_filter02"
	};

	/**
	 * Same order for face mode, loaded into mTextures[2] and mTextures[3].
	 */
	private static final String[] RES_FOR_FACE = {
		"hanabi3_3_filter01",
		"hanabi3_3_filter02"
	};

	private ShaderImageLevel mShaderLevel;
	private ShaderImageLightenBlend mShaderLightenBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Layout: slots 0 and 1 hold the normal pair, slots 2 and 3 the face pair; onDestroy deletes
	 * all four.
	 */
	private final int[]	mTextures = new int[4];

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

		mShaderLightenBlend = (ShaderImageLightenBlend)smng.getShader(ShaderImageLightenBlend.class.getName());
		mShaderLightenBlend.setProgram();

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

		// Refetched per frame because the overlay coordinates depend on the current mRenderType.
		mVertexBuffer	= GLES20Util.getVertexBuffer();
		mCoordBuffer1	= GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2	= GLES20Util.getCoordItemBuffer(mRenderType);

		// Fixed level parameters, used unchanged for both render modes.
		final float lv1 = 246.0f;
		final float lv2 = 2.13f;
		final float lv3 = 34.0f;
		final int renderTexId1;
		final int renderTexId2;

		// Example: in face mode the lighten pass uses mTextures[2] and the screen pass uses
		// mTextures[3]; otherwise they use slots 0 and 1.
		if (!isFaceRenderMode()) {
			renderTexId1 = mTextures[0];
			renderTexId2 = mTextures[1];
		} else {
			renderTexId1 = mTextures[2];
			renderTexId2 = mTextures[3];
		}

		//----------------
		//レベル補正
		mFboResult.bind().bindTexture(0);
		mShaderLevel.draw(
				lv1, lv2, lv3,
				src.getTexture(0),
				mVertexBuffer, mCoordBuffer1);

		//----------------
		//比較（明）で合成
		mFboResult2.bind().bindTexture(0);
		mShaderLightenBlend.draw(
				mFboResult.getTexture(0),
				renderTexId1,
				mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// The final pass targets src, so the filtered image replaces the input in the caller's
		// Fbo.
		src.bind().bindTexture(0);
		mShaderScreenBlend.draw(
				mFboResult2.getTexture(0),
				renderTexId2,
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
		// Each path joins a fixed subdirectory with a resource name; the array index maps directly
		// to the texture slot.
		mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
		mTextures[1] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[1]));
		mTextures[2] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
		mTextures[3] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[1]));
	}

}
