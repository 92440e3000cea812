/*
 * Filters the frame in a caller-supplied Fbo with a level correction, a lighten blend and a screen
 * blend, and writes the result back into that Fbo. onSurfaceCreated gets three shaders and loads
 * four overlays, and onSurfaceChanged sizes two scratch Fbos; both must run before onDrawFrame.
 * The passes go from fbo to mFboResult to mFboResult2 and back to fbo. Render type 3 has its own
 * overlays and level values, but thumbnail mode always uses the standard ones.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterLight1 extends ImageFilter {

	private ShaderImageLevel mShaderLevel;
	private ShaderImageLightenBlend mShaderLightenBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	/**
	 * Slots 1-2 hold the overlays for render types other than 3, and slots 3-4 hold the type-3
	 * pair. Slot 0 is never loaded, stays 0 and is ignored by glDeleteTextures.
	 */
	private final int[] mTextures = new int[5];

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

		mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend) smng.getShader(ShaderImageLightenBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderLightenBlend.setProgram();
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
		// render type 3 以外用
		mTextures[1] = GLES20Util.loadTexture(context, R.drawable.light1_filter01);
		mTextures[2] = GLES20Util.loadTexture(context, R.drawable.light1_filter02);
		// render type 3 用
		mTextures[3] = GLES20Util.loadTexture(context, R.drawable.light1_3_filter01);
		mTextures[4] = GLES20Util.loadTexture(context, R.drawable.light1_3_filter02);
	}

	@Override
	public void onDrawFrame(Fbo fbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// The item coordinates depend on mRenderType in both branches, so thumbnail overlays keep
		// the placement of the current type.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
		// Thumbnails skip the render-type check, so even a type-3 render uses slots 1-2 with 187,
		// 1.89 and 46.
		if( mThumbRender ) {
			// リソース指定
			final float inputMax = 187f;
			final float gamma = 1.89f;
			final float inputMin = 46f;;
			final int texture1 = mTextures[1];
			final int texture2 = mTextures[2];
			// レベル補正
			mFboResult.bind();
			mFboResult.bindTexture(0);
			// fbo's texture is read before fbo is rebound as the final target, so the original
			// frame is used before it is overwritten.
			mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			// レイヤー1を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			// The lighten blend reads mFboResult and writes mFboResult2, so no pass samples the
			// texture it renders into.
			mShaderLightenBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー2を合成
			fbo.bind();
			fbo.bindTexture(0);
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		} else {
			// リソース指定
			float inputMax;
			float gamma;
			float inputMin;;
			int texture1;
			int texture2;
			// Only type 3 switches to slots 3-4 with 235, 1.69 and 46. Any other value, including
			// unexpected ones, uses slots 1-2 with 187, 1.89 and 46.
			if( mRenderType != 3 ) {
				inputMax = 187f;
				gamma = 1.89f;
				inputMin = 46f;;
				texture1 = mTextures[1];
				texture2 = mTextures[2];
			} else {
				inputMax = 235f;
				gamma = 1.69f;
				inputMin = 46f;;
				texture1 = mTextures[3];
				texture2 = mTextures[4];
			}
			// レベル補正
			mFboResult.bind();
			mFboResult.bindTexture(0);
			mShaderLevel.draw(inputMax, gamma, inputMin, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			// レイヤー1を合成
			mFboResult2.bind();
			mFboResult2.bindTexture(0);
			mShaderLightenBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			// レイヤー2を合成
			fbo.bind();
			fbo.bindTexture(0);
			// The screen blend writes into the caller's fbo, which completes the filter for this
			// frame.
			mShaderScreenBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
		}
	}
}
