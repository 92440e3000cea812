/*
 * Applies a four-pass light effect to texture 0 of the Fbo given to onDrawFrame: levels, a lighten
 * blend, an overlay blend and a final screen blend. Each blend takes the previous result plus one
 * overlay texture. Intermediate results alternate between mFboResult and mFboResult2 so no pass
 * samples the texture it renders into, and the last pass writes back into the caller's Fbo.
 * onSurfaceCreated fetches the four shaders and loads six overlays, and onSurfaceChanged sizes
 * both FBOs; both must run before drawing. The thumbnail flag and mRenderType choose the level
 * values and the overlay set.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterLight3 extends ImageFilter {

	private ShaderImageLevel mShaderLevel;

	private ShaderImageLightenBlend mShaderLightenBlend;

	private ShaderImageOverlayBlend mShaderOverlayBlend;

	private ShaderImageScreenBlend mShaderScreenBlend;

	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * loadTexture fills slots 1 to 6. Slots 1 to 3 feed the lighten, overlay and screen passes in
	 * the default set, and slots 4 to 6 form the set used for render type 3.
	 */
	private final int[] mTextures = new int[7];

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		// Deletes the whole array; any slot still holding 0 is ignored by glDeleteTextures.
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng, boolean forThumbnail) throws Exception {

		mThumbRender = forThumbnail;

		// シェーダー取得
		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend) smng.getShader(ShaderImageLightenBlend.class.getName());
		mShaderOverlayBlend = (ShaderImageOverlayBlend) smng.getShader(ShaderImageOverlayBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());

		// プログラムセット
		mShaderLevel.setProgram();
		mShaderLightenBlend.setProgram();
		mShaderOverlayBlend.setProgram();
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

		// For thumbnails the default values (238, 2.62, 36) and slots 1 to 3 are used whatever
		// mRenderType is, though mCoordBuffer2 still follows mRenderType.
		if (mThumbRender) {
			float v1 = 238f, v2 = 2.62f, v3 = 36f;
			int t0 = mTextures[1], t1 = mTextures[2], t2 = mTextures[3];

			// level変換
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(v1, v2, v3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 比較(明)ブレンド
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderLightenBlend.draw(mFboResult.getTexture(0), t0, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// オーバーレイブレンド
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderOverlayBlend.draw(mFboResult2.getTexture(0), t1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// 画像とブレンド
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), t2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {

			// highlight, midtone, shadow, texture
			float v1 = 0.0f, v2 = 0.0f, v3 = 0.0f;
			int t0 = 0, t1 = 0, t2 = 0;

			// Render type 3 switches to highlight 235, midtone 1.69, shadow 46 and overlay slots 4
			// to 6; every other type uses 238, 2.62, 36 and slots 1 to 3.
			if (mRenderType != 3) {
				// highlight=238, midtone=2.62, shadow=36
				v1 = 238f;
				v2 = 2.62f;
				v3 = 36f;
				t0 = mTextures[1];
				t1 = mTextures[2];
				t2 = mTextures[3];
			} else {
				// highlight=235, midtone=1.69, shadow=46
				v1 = 235f;
				v2 = 1.69f;
				v3 = 46f;
				t0 = mTextures[4];
				t1 = mTextures[5];
				t2 = mTextures[6];
			}

			// level変換
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(v1, v2, v3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 比較(明)ブレンド
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderLightenBlend.draw(mFboResult.getTexture(0), t0, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// オーバーレイブレンド
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderOverlayBlend.draw(mFboResult2.getTexture(0), t1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// 画像とブレンド
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult.getTexture(0), t2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}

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
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.light3_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.light3_filter02);
		mTextures[3] = GLES20Util.loadTexture(context, R.drawable.light3_filter03);
		mTextures[4] = GLES20Util.loadTexture(context, R.drawable.light3_3_filter01);
		mTextures[5] = GLES20Util.loadTexture(context, R.drawable.light3_3_filter02);
		mTextures[6] = GLES20Util.loadTexture(context, R.drawable.light3_3_filter03);
	}

}
