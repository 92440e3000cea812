/*
 * Applies a multi-pass image effect: a level adjustment of the input frame followed by seven
 * blends, each mixing the running result with one preloaded drawable texture using soft-light,
 * lighten, screen or normal blending. onSurfaceCreated fetches the five shaders and loads the
 * textures, onSurfaceChanged sizes the two scratch FBOs, and onDrawFrame alternates between those
 * FBOs so each pass reads the previous result and writes the other. The final pass writes into the
 * caller's FBO. onDestroy frees both FBOs and every texture name in mTextures.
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

public class ImageFilterDahlia extends ImageFilter {

	// Draw
	private ShaderImageLevel mShaderLevel;
	private ShaderImageSoftLightBlend mShaderSoftLightBlend;
	private ShaderImageLightenBlend mShaderLightenBlend;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageNormalBlend mShaderNormalBlend;

	// FBO
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;
	private FloatBuffer mVertexBuffer;

	// Texture
	private final int[] mTextures = new int[15];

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
		mShaderLevel = (ShaderImageLevel) aShaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderSoftLightBlend = (ShaderImageSoftLightBlend) aShaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend) aShaderManager.getShader(ShaderImageLightenBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend) aShaderManager.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) aShaderManager.getShader(ShaderImageNormalBlend.class.getName());

		// Each program is set up only here, so onDrawFrame needs this method to have run first;
		// until then the shader fields are null.
		mShaderLevel.setProgram();
		mShaderSoftLightBlend.setProgram();
		mShaderLightenBlend.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();
		loadTexture(aContext);
	}

	@Override
	public void onSurfaceChanged(int aWidth, int aHeight) throws Exception {
		mFboResult.init(aWidth, aHeight, 1, false, false);
		mFboResult2.init(aWidth, aHeight, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo aFbo) {
		// The buffers are fetched again on every frame, so a change of mRenderType affects
		// mCoordBuffer2 from the next frame on.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float level1;
		float level2;
		float level3;
		int textureNo1;
		int textureNo2;
		int textureNo3;
		int textureNo4;
		int textureNo5;
		int textureNo6;
		int textureNo7;
		// Render type 3 switches to the flower4_3 textures and other level constants (235 and 1.69
		// instead of 187 and 1.89); the second texture is the same in both sets.
		if (mRenderType != 3) {
			level1 = 187.f;
			level2 = 1.89f;
			level3 = 46.f;
			textureNo1 = mTextures[1];
			textureNo2 = mTextures[2];
			textureNo3 = mTextures[3];
			textureNo4 = mTextures[4];
			textureNo5 = mTextures[5];
			textureNo6 = mTextures[6];
			textureNo7 = mTextures[7];
		} else {
			level1 = 235.f;
			level2 = 1.69f;
			level3 = 46.f;
			textureNo1 = mTextures[8];
			textureNo2 = mTextures[2];
			textureNo3 = mTextures[10];
			textureNo4 = mTextures[11];
			textureNo5 = mTextures[12];
			textureNo6 = mTextures[13];
			textureNo7 = mTextures[14];
		}

		// With A = mFboResult and B = mFboResult2 the sequence is: level into A, then soft-light
		// A→B, lighten B→A, screen A→B, normal B→A, screen A→B, normal B→A, and finally screen
		// from A into aFbo. Two FBOs are needed because a pass cannot sample the texture it is
		// rendering into.
		mFboResult.bind();
		mFboResult.bindTexture(0);
		// The input frame is read from aFbo only here, so the last pass can overwrite aFbo without
		// losing its source.
		mShaderLevel.draw(level1, level2, level3, aFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind();
		mFboResult2.bindTexture(0);
		mShaderSoftLightBlend.draw(mFboResult.getTexture(0), textureNo1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderLightenBlend.draw(mFboResult2.getTexture(0), textureNo2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult2.bind();
		mFboResult2.bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), textureNo3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderNormalBlend.draw(mFboResult2.getTexture(0), textureNo4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult2.bind();
		mFboResult2.bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), textureNo5, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind();
		mFboResult.bindTexture(0);
		mShaderNormalBlend.draw(mFboResult2.getTexture(0), textureNo6, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// The result is handed back by drawing into the caller's FBO; nothing is returned.
		aFbo.bind();
		aFbo.bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), textureNo7, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		// Returns null because this filter takes its textures from packaged drawables in
		// loadTexture rather than from named files.
		return null;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected void loadTexture(Context aContext) {
		mTextures[1] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter01);
		mTextures[2] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter02);
		mTextures[3] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter03);
		mTextures[4] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter04);
		mTextures[5] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter05);
		mTextures[6] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter06);
		mTextures[7] = GLES20Util.loadTexture(aContext, R.drawable.flower4_filter07);
		mTextures[8] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter01);
		mTextures[10] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter03);
		mTextures[11] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter04);
		mTextures[12] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter05);
		mTextures[13] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter06);
		mTextures[14] = GLES20Util.loadTexture(aContext, R.drawable.flower4_3_filter07);
	}
}
