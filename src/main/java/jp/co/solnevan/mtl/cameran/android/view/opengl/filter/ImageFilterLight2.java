/*
 * Brightens the image in texture 0 of the Fbo passed to onDrawFrame in two passes. The first is a
 * level adjustment into mFboResult. The second screen-blends that result with an overlay texture
 * and writes the output back into the caller's Fbo. onSurfaceCreated must run first to fetch the
 * shaders and load the two overlays, and onSurfaceChanged must run to size the intermediate FBOs.
 * mRenderType picks both the level values and the overlay.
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

public class ImageFilterLight2 extends ImageFilter {

	private ShaderImageLevel mShaderLevel;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Overlay textures: slot 0 serves every render type except 3, and slot 1 serves render type 3.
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
		float v1 = 0.0f, v2 = 0.0f, v3 = 0.0f;
		int texture = 0;

		// Render type 3 gets a higher highlight (235 instead of 187) and a lower midtone (1.69
		// instead of 1.89), keeps the shadow at 46, and switches the overlay to mTextures[1].
		if (mRenderType != 3) {
			// highlight=187, midtone=1.89, shadow=46
			v1 = 187f;
			v2 = 1.89f;
			v3 = 46f;
			texture = mTextures[0];
		} else {
			// highlight=235, midtone=1.69, shadow=46
			v1 = 235f;
			v2 = 1.69f;
			v3 = 46f;
			texture = mTextures[1];
		}

		// level変換
		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderLevel.draw(v1, v2, v3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		// 画像とブレンド
		fbo.bind();
		fbo.bindTexture(0);
		// Only the blend pass receives mCoordBuffer2, whose coordinates depend on mRenderType; the
		// level pass uses mCoordBuffer1 alone.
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
		mTextures[0] = GLES20Util.loadTexture(context, R.drawable.light2_filter01);
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.light2_3_filter01);
	}

}
