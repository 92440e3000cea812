/*
 * Runs a four-pass filter on texture 0 of the Fbo passed to onDrawFrame: levels, a saturation
 * change, a multiply blend with one overlay, and a normal blend with a second overlay. The last
 * pass is written back into the caller's Fbo. Intermediate results alternate between mFboResult
 * and mFboResult2 so a pass never samples its own target. onSurfaceCreated fetches the four
 * shaders and loads both overlays, and onSurfaceChanged sizes the FBOs; both must run before
 * drawing. Neither the thumbnail flag nor mRenderType changes the level or saturation values;
 * mRenderType only affects mCoordBuffer2.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterMonochrome extends ImageFilter {

	private ShaderImageLevel mShaderLevel;

	private ShaderImageSaturation mShaderSaturation;

	private ShaderImageMultiplyBlend mShaderMultiplyBlend;

	private ShaderImageNormalBlend mShaderNormalBlend;

	private final Fbo mFboResult = new Fbo();

	private final Fbo mFboResult2 = new Fbo();

	/**
	 * loadTexture fills slots 1 and 2: slot 1 feeds the multiply blend and slot 2 the final normal
	 * blend.
	 */
	private final int[] mTextures = new int[3];

	private FloatBuffer mVertexBuffer;

	private FloatBuffer mCoordBuffer1;

	private FloatBuffer mCoordBuffer2;

	public ImageFilterMonochrome() {
		// Sets the inherited mRenderNum to 1; none of the other filters shown here assigns it.
		mRenderNum = 1;
	}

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
		mShaderSaturation = (ShaderImageSaturation) smng.getShader(ShaderImageSaturation.class.getName());
		mShaderMultiplyBlend = (ShaderImageMultiplyBlend) smng.getShader(ShaderImageMultiplyBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());

		// プログラムセット
		mShaderLevel.setProgram();
		mShaderSaturation.setProgram();
		mShaderMultiplyBlend.setProgram();
		mShaderNormalBlend.setProgram();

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

		if (mThumbRender) {
			// level変換
			mFboResult.bind();
			mFboResult.bindTexture(0);
			// Level values are highlight 244, midtone 1.45 and shadow 17, in the same argument
			// order as the other filters.
			mShaderLevel.draw(244f, 1.45f, 17f, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 彩度変換
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			// The saturation pass reads the level result from mFboResult and writes to
			// mFboResult2; 0.17 is handed to the shader as is.
			mShaderSaturation.draw(0.17f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 乗算ブレンド
			mFboResult.bind();
			// mFboResult is free again as a target because the multiply pass reads only
			// mFboResult2 and mTextures[1].
			mFboResult.bindTexture(0);
			mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// 画像とブレンド
			fbo.bind();
			fbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// level変換
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(244f, 1.45f, 17f, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 彩度変換
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderSaturation.draw(0.17f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1);

			// 乗算ブレンド
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

			// 画像とブレンド
			fbo.bind();
			// The final normal blend with mTextures[2] is the only pass that writes into fbo,
			// whose texture 0 was read by the first pass of this frame.
			fbo.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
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
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.monochrome_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.monochrome_filter02);
	}

}
