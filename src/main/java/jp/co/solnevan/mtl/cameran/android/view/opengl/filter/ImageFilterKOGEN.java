/*
 * Filters the frame in a caller-supplied Fbo with a level correction followed by overlay, normal
 * and screen blends, and writes the result back into that Fbo. onSurfaceCreated fetches the four
 * shaders and loads seven overlays, and onSurfaceChanged sizes two scratch Fbos; onDrawFrame
 * depends on both. The passes alternate between the scratch Fbos, and the last pass targets the
 * caller's Fbo. The render type chooses the overlays and the coordinate set, while the level
 * settings stay fixed.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterKOGEN extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageOverlayBlend mShaderOverlayBlend;
	private ShaderImageNormalBlend mShaderNormalBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 0-1 are shared by render types 1 and 2. Slot 2 is type 1's third overlay and slot 3 is
	 * type 2's. Slots 4-6 serve every other type.
	 */
	private final int[] mTextures = new int[7];

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return null;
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

		// Each shader is fetched by class name and activated right away, so a wrong registration
		// fails at the cast before any texture is loaded.
		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();
		mShaderOverlayBlend = (ShaderImageOverlayBlend) smng.getShader(ShaderImageOverlayBlend.class.getName());
		mShaderOverlayBlend.setProgram();
		mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());
		mShaderNormalBlend.setProgram();
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
		mShaderScreenBlend.setProgram();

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
		mTextures[0] = GLES20Util.loadTexture(context, R.drawable.kogen_filter01);
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.kogen_filter02);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.kogen_filter03_1);
		mTextures[3] = GLES20Util.loadTexture(context, R.drawable.kogen_filter03_2);
		mTextures[4] = GLES20Util.loadTexture(context, R.drawable.kogen_3_filter01);
		mTextures[5] = GLES20Util.loadTexture(context, R.drawable.kogen_3_filter02);
		mTextures[6] = GLES20Util.loadTexture(context, R.drawable.kogen_3_filter03);
	}

	@Override
	public void onDrawFrame(Fbo fbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// render type 2 は type 1 の座標を使う
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer((mRenderType == 2 ? 1 : mRenderType));
		// リソース指定
		float inputMax = 246f;
		// The level settings 246, 2.13 and 34 are the same for every render type; only the
		// overlays and coordinates change.
		float gamma = 2.13f;
		float inputMin = 34f;
		int texture1;
		int texture2;
		int texture3;
		// Types 1 and 2 differ only in the third overlay. Any other value, including 0 or an
		// unexpected number, falls through to slots 4-6.
		if( mRenderType == 1 ) {
			texture1 = mTextures[0];
			texture2 = mTextures[1];
			texture3 = mTextures[2];
		} else if( mRenderType == 2 ) {
			texture1 = mTextures[0];
			texture2 = mTextures[1];
			texture3 = mTextures[3];
		} else {
			texture1 = mTextures[4];
			texture2 = mTextures[5];
			texture3 = mTextures[6];
		}
		// レベル補正
		mFboResult.bind().bindTexture(0);
		// This pass reads the caller's frame from fbo before fbo becomes the final target, so the
		// source is consumed before it is overwritten.
		mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
		// レイヤー1を合成
		mFboResult2.bind().bindTexture(0);
		// The overlay blend reads mFboResult and writes mFboResult2, and the next pass swaps them
		// back, so no pass samples the buffer it draws into.
		mShaderOverlayBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		// レイヤー2を合成
		mFboResult.bind().bindTexture(0);
		mShaderNormalBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		// レイヤー3を合成
		fbo.bind().bindTexture(0);
		// The final screen blend replaces the caller's frame with the filtered image.
		mShaderScreenBlend.draw(mFboResult.getTexture(0), texture3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}
}
