/*
 * Runs four passes per frame. It level-adjusts src into mFboResult, lighten-blends that with a
 * first overlay into mFboResult2, then normal-blends that with a second overlay back into
 * mFboResult. Last, it screen-blends the result with a third overlay into src. The two FBOs swap
 * roles as target and source, so no pass reads the texture it writes. Overlays are app drawables.
 * mRenderType 3 swaps in its own level values and first two overlays, keeping the shared third.
 * Thumbnails always use the default set. onSurfaceCreated must run before drawing, and
 * onSurfaceChanged must size both FBOs.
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

/**
 * 模造系のフィルタークラス.
 *
 */
public class ImageFilterImitation extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageLightenBlend mShaderLightenBlend;
	private ShaderImageNormalBlend mShaderNormalBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1 to 3 hold the default overlays, and slots 4 and 5 replace slots 1 and 2 for
	 * mRenderType 3. Slot 3 is used by both sets. onDestroy passes the whole array to
	 * glDeleteTextures.
	 */
	private final int[]	mTextures = new int[7];

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(
			final Context		context,
			final ShaderManager	smng,
			final boolean		thumbRender
			) throws Exception {

		mThumbRender	= thumbRender;

		mShaderLevel = (ShaderImageLevel)smng.getShader(ShaderImageLevel.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend)smng.getShader(ShaderImageLightenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend)smng.getShader(ShaderImageNormalBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());

		// Programs are set up only after all four shaders have been fetched from the manager.
		mShaderLevel.setProgram();
		mShaderLightenBlend.setProgram();
		mShaderNormalBlend.setProgram();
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

		// Refetched per frame because mCoordBuffer2 follows the current mRenderType.
		mVertexBuffer	= GLES20Util.getVertexBuffer();
		mCoordBuffer1	= GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2	= GLES20Util.getCoordItemBuffer(mRenderType);

		// The thumbnail branch uses exactly the values and textures of the non-3 variation branch,
		// whatever mRenderType is.
		if (mThumbRender) {
			//サムネイル
			final float lv1 = 187.0f;
			final float lv2 = 1.89f;
			final float lv3 = 46.0f;

			final int renderTexId1 = mTextures[1];
			final int renderTexId2 = mTextures[2];
			final int renderTexId3 = mTextures[3];

			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(
					lv1, lv2, lv3,
					src.getTexture(0),
					mVertexBuffer, mCoordBuffer1);

			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderLightenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// mFboResult can be reused as a target here because this pass reads only mFboResult2
			// and an overlay.
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderNormalBlend.draw(
					mFboResult2.getTexture(0),
					renderTexId2,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			src.bind();
			src.bindTexture(0);
			mShaderScreenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		} else {
			//各バリエーション
			final float lv1;
			final float lv2;
			final float lv3;
			final int renderTexId1;
			final int renderTexId2;
			final int renderTexId3;

			// Example: mRenderType 3 uses levels 235, 1.69, 46 with textures 4, 5, 3; any other
			// type uses 187, 1.89, 46 with textures 1, 2, 3.
			if (mRenderType != 3) {
				lv1 = 187.0f;
				lv2 = 1.89f;
				lv3 = 46.0f;
				renderTexId1 = mTextures[1];
				renderTexId2 = mTextures[2];
				renderTexId3 = mTextures[3];
			} else {
				lv1 = 235.0f;
				lv2 = 1.69f;
				lv3 = 46.0f;
				renderTexId1 = mTextures[4];
				renderTexId2 = mTextures[5];
				// The third overlay has no type-3 variant and is shared by both sets.
				renderTexId3 = mTextures[3];
			}

			//----------------
			//レベル補正
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(
					lv1, lv2, lv3,
					src.getTexture(0),
					mVertexBuffer, mCoordBuffer1);

			//----------------
			//各テクスチャを比較（明）で合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderLightenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId1,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			//----------------
			//各テクスチャと標準を合成
			mFboResult.bind();
			// The alternation returns to mFboResult, which leaves mFboResult's texture as the
			// input for the final screen pass.
			mFboResult.bindTexture(0);
			mShaderNormalBlend.draw(
					mFboResult2.getTexture(0),
					renderTexId2,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// Rendering into src leaves the final composite in the Fbo the caller passed in.
			src.bind();
			src.bindTexture(0);
			mShaderScreenBlend.draw(
					mFboResult.getTexture(0),
					renderTexId3,
					mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		// The overlays are loaded from drawables in loadTexture, so no resource-file list is
		// returned for either mode.
		return null;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected void loadTexture(final Context context) {
		// Each slot number here is the index that onDrawFrame reads. Reordering these calls would
		// change which overlay each blend pass receives.
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.flower2_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.flower2_filter02);
		mTextures[3] = GLES20Util.loadTexture(context, R.drawable.flower2_filter03);
		mTextures[4] = GLES20Util.loadTexture(context, R.drawable.flower2_3_filter01);
		mTextures[5] = GLES20Util.loadTexture(context, R.drawable.flower2_3_filter02);
	}
}
