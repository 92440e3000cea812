/*
 * Brightens texture 0 of the Fbo passed to onDrawFrame with a fixed level adjustment into
 * mFboResult, followed by a screen blend with an overlay texture that is written back into the
 * caller's Fbo. The shaders and the two overlays come from onSurfaceCreated and the FBO sizes from
 * onSurfaceChanged, so both must run before drawing. Only the overlay choice depends on
 * mRenderType.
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

public class ImageFilterLight4 extends ImageFilter {

	private ShaderImageLevel mShaderLevel;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slot 0 is the overlay for every render type except 3, and slot 1 is the overlay for render
	 * type 3.
	 */
	private final int[] mTextures = new int[2];

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng, boolean forThumbnail) throws Exception {

		mThumbRender = forThumbnail;

		// シェーダー取得
		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());

		// プログラムセット
		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();

		// テクスチャ読み込み
		loadTexture(context);

	}

	@Override
	public void onSurfaceChanged(int width, int height) throws Exception {

		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);

	}

	@Override
	public void onDrawFrame(Fbo fbo) {

		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		// highlight, midtone, shadow, texture
		float v1 = 246f, v2 = 2.33f, v3 = 40f;
		int texture = 0;

		if (mRenderType != 3) {
			texture = mTextures[0];
		} else {
			texture = mTextures[1];
		}

		// level変換
		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderLevel.draw(v1, v2, v3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		// 画像とブレンド
		fbo.bind();
		fbo.bindTexture(0);
		// mCoordBuffer2 follows mRenderType and reaches only this blend pass.
		mShaderScreenBlend.draw(mFboResult.getTexture(0), texture, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return null;
	}

	@Override
	protected void loadTexture(Context context) {
		mTextures[0] = GLES20Util.loadTexture(context, R.drawable.light4_filter01);
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.light4_3_filter01);
	}

}
