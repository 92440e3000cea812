/*
 * Applies a multi-pass colour filter to the frame in a caller-supplied Fbo and writes the result
 * back into that same Fbo. onSurfaceCreated looks up and activates four shaders and loads eight
 * overlay textures. onSurfaceChanged sizes two scratch Fbos, and onDrawFrame needs both of those
 * calls to have run first. Each frame runs a level correction and then four blends, alternating
 * between the two scratch Fbos. The render type chooses the overlay set and the level settings,
 * but thumbnail mode always uses the first set.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterJellyfish extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageNormalBlend mShaderNormalBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageSoftLightBlend mShaderSoftLightBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1-4 hold the overlays for render types other than 3, and slots 5-8 hold the type-3
	 * overlays. Slot 0 is never loaded and stays 0.
	 */
	private final int[] mTextures = new int[9];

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
		// All nine slots are deleted, including the unused slot 0; glDeleteTextures skips the
		// texture name 0.
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager smng,
			boolean thumbRender) throws Exception {
		mThumbRender = thumbRender;

		// Each shader is looked up by its class name and cast to that class, so the manager must
		// return that exact type for that key or the cast throws.
		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
		mShaderSoftLightBlend = (ShaderImageSoftLightBlend) smng.getShader(ShaderImageSoftLightBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderNormalBlend.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderSoftLightBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(final int width, final int height)
			throws Exception {
		// Both scratch Fbos are sized to the surface, and they must be re-initialised on every
		// size change before the next onDrawFrame.
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	protected void loadTexture(Context context) {
		// render type 3 以外用
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.jellyfish_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.jellyfish_filter02);
		mTextures[3] = GLES20Util.loadTexture(context, R.drawable.jellyfish_filter03);
		mTextures[4] = GLES20Util.loadTexture(context, R.drawable.jellyfish_filter04);
		// render type 3 用
		mTextures[5] = GLES20Util.loadTexture(context, R.drawable.jellyfish_3_filter01);
		mTextures[6] = GLES20Util.loadTexture(context, R.drawable.jellyfish_3_filter02);
		mTextures[7] = GLES20Util.loadTexture(context, R.drawable.jellyfish_3_filter03);
		mTextures[8] = GLES20Util.loadTexture(context, R.drawable.jellyfish_3_filter04);
	}

	@Override
	public void onDrawFrame(Fbo fbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// mCoordBuffer2 goes only to the blend passes, together with an overlay texture, so
		// overlay placement follows mRenderType even in thumbnail mode.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
		// Thumbnail rendering ignores mRenderType when picking textures and levels, so a type-3
		// thumbnail still uses slots 1-4 with 187, 1.89 and 46.
		if( mThumbRender ) {
			// リソース指定
			final float inputMax = 187f;
			final float gamma = 1.89f;
			final float inputMin = 46f;;
			final int texture1 = mTextures[1];
			final int texture2 = mTextures[2];
			final int texture3 = mTextures[3];
			final int texture4 = mTextures[4];
			// レベル補正
			mFboResult.bind();
			mFboResult.bindTexture(0);
			// The source is read from fbo's texture 0 here; fbo is not written until the last
			// pass, so the original frame stays intact until this pass has consumed it.
			mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			// レイヤー1を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			// Each blend takes the previous pass's buffer as its base and writes into the other
			// scratch buffer, so no pass samples the texture it is rendering into.
			mShaderNormalBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー2を合成
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー3を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderSoftLightBlend.draw(mFboResult.getTexture(0), texture3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー4を合成
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// リソース指定
			float inputMax;
			float gamma;
			float inputMin;;
			int texture1;
			int texture2;
			int texture3;
			int texture4;
			// Only render type 3 switches to slots 5-8 and the 235, 1.69, 46 level settings. Every
			// other value, including unexpected ones, uses slots 1-4 with 187, 1.89, 46.
			if( mRenderType != 3 ) {
				inputMax = 187f;
				gamma = 1.89f;
				inputMin = 46f;;
				texture1 = mTextures[1];
				texture2 = mTextures[2];
				texture3 = mTextures[3];
				texture4 = mTextures[4];
			} else {
				inputMax = 235f;
				gamma = 1.69f;
				inputMin = 46f;;
				texture1 = mTextures[5];
				texture2 = mTextures[6];
				texture3 = mTextures[7];
				texture4 = mTextures[8];
			}
			// レベル補正
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			// レイヤー1を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderNormalBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー2を合成
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー3を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderSoftLightBlend.draw(mFboResult.getTexture(0), texture3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー4を合成
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}
}
