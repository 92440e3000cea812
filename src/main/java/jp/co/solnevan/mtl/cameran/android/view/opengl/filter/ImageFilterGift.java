/*
 * Applies a five-pass effect: a level adjustment of the input frame, then normal, lighten,
 * soft-light and screen blends, each against one preloaded drawable texture. Render type 3
 * switches to the st_valentine_3 textures, while the level constants stay the same.
 * onSurfaceCreated fetches the shaders and loads the textures, and onSurfaceChanged sizes two
 * scratch FBOs. onDrawFrame alternates between those FBOs before the final pass writes into the
 * caller's FBO.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterGift extends ImageFilter {

	// Draw
	private ShaderImageLevel mShaderLevel;
	private ShaderImageNormalBlend mShaderNormalBlend;
	private ShaderImageLightenBlend mShaderLightenBlend;
	/**
	 * Holds the soft-light blend shader, as the cast in onSurfaceCreated shows.
	 */
	private ShaderImageSoftLightBlend mShaderSoftLightenBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;

	// FBO
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;
	private FloatBuffer mVertexBuffer;

	// Texture
	private final int[] mTextures = new int[9];

	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onSurfaceCreated(Context aContext, ShaderManager aShaderManager,
			boolean aThumb) throws Exception {
		mThumbRender = aThumb;

		mShaderLevel = (ShaderImageLevel)aShaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) aShaderManager.getShader(ShaderImageNormalBlend.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend) aShaderManager.getShader(ShaderImageLightenBlend.class.getName());
		mShaderSoftLightenBlend = (ShaderImageSoftLightBlend) aShaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) aShaderManager.getShader(ShaderImageScreenBlend.class.getName());

		// Each program is set up only here, and onDrawFrame uses these fields without checks, so
		// this method has to run first.
		mShaderLevel.setProgram();
		mShaderNormalBlend.setProgram();
		mShaderLightenBlend.setProgram();
		mShaderSoftLightenBlend.setProgram();
		mShaderScreenBlend.setProgram();

		loadTexture(aContext);
	}

	@Override
	public void onSurfaceChanged(int aWidth, int aHeight) throws Exception {
		mFboResult.init(aWidth, aHeight, 1, false, false);
		mFboResult2.init(aWidth, aHeight, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo aFbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float level1 = 236f;
		float level2 = 2.61f;
		float level3 = 31f;
		int textureNo1;
		int textureNo2;
		int textureNo3;
		int textureNo4;
		// Example: with mRenderType 3, the four blend passes use mTextures[5] to mTextures[8]; any
		// other value uses mTextures[1] to mTextures[4].
		if (mRenderType != 3) {
			textureNo1 = mTextures[1];
			textureNo2 = mTextures[2];
			textureNo3 = mTextures[3];
			textureNo4 = mTextures[4];
		} else {
			textureNo1 = mTextures[5];
			textureNo2 = mTextures[6];
			textureNo3 = mTextures[7];
			textureNo4 = mTextures[8];
		}

		// With A = mFboResult and B = mFboResult2: level into A, normal A→B, lighten B→A,
		// soft-light A→B, then screen from B into aFbo. There are three blends between the level
		// pass and the final pass, an odd count, so the last intermediate result is in B and the
		// final pass reads mFboResult2.
		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderLevel.draw(level1, level2, level3, aFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind();
		mFboResult2.bindTexture(0);
		mShaderNormalBlend.draw(mFboResult.getTexture(0), textureNo1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderLightenBlend.draw(mFboResult2.getTexture(0), textureNo2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult2.bind();
		mFboResult2.bindTexture(0);
		mShaderSoftLightenBlend.draw(mFboResult.getTexture(0), textureNo3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// aFbo was read only in the first pass, so writing the final pass into it does not disturb
		// any input.
		aFbo.bind();
		aFbo.bindTexture(0);
		mShaderScreenBlend.draw(mFboResult2.getTexture(0), textureNo4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		// Both resource lists are null because the textures come from packaged drawables in
		// loadTexture.
		return null;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected void loadTexture(Context aContext) {
		mTextures[1] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_filter01);
		mTextures[2] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_filter02);
		mTextures[3] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_filter03);
		mTextures[4] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_filter04);

		mTextures[5] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_3_filter01);
		mTextures[6] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_3_filter02);
		mTextures[7] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_3_filter03);
		mTextures[8] = GLES20Util.loadTexture(aContext, R.drawable.st_valentine_3_filter04);
	}
}
