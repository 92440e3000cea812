/*
 * Applies a four-pass effect: a level adjustment of the input frame, a screen blend, then two
 * overlay blends, each against one of three textures loaded from filter files. Face render mode
 * selects the waterdrop_3 set, otherwise the normal set is used. onSurfaceCreated binds the shader
 * fields and loads the textures, so it must run before drawing. onSurfaceChanged sizes the two
 * scratch FBOs that onDrawFrame alternates between.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterDripping extends ImageFilter {

	/**
	 * These arrays feed both the getResourcesFile methods and loadTexture, so editing a name
	 * changes the reported resource and the loaded texture together.
	 */
	private static final String[] RES_FOR_NORMAL = new String[]{"waterdrop_filter01", "waterdrop_filter02", "waterdrop_filter03"};
	private static final String[] RES_FOR_FACE = new String[]{"waterdrop_3_filter01", "waterdrop_3_filter02", "waterdrop_3_filter03"};

	// Draw
	private ShaderImageLevel mShaderLevel;
	private ShaderImageScreenBlend mShaderScreenBlend;
	private ShaderImageOverlayBlend mShaderOverlayBlend;

	// FBO
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;
	private FloatBuffer mVertexBuffer;

	// Texture
	private final int[] mTextures = new int[6];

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
		mShaderLevel.setProgram();

		mShaderScreenBlend = (ShaderImageScreenBlend)aShaderManager.getShader(ShaderImageScreenBlend.class.getName());
		mShaderScreenBlend.setProgram();

		mShaderOverlayBlend = (ShaderImageOverlayBlend)aShaderManager.getShader(ShaderImageOverlayBlend.class.getName());
		mShaderOverlayBlend.setProgram();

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

		float level1 = 246f;
		float level2 = 2.13f;
		float level3 = 34f;
		int textureNo1;
		int textureNo2;
		int textureNo3;
		// Only the textures depend on face mode; the level constants above are the same in both
		// modes.
		if (!isFaceRenderMode()) {
			textureNo1 = mTextures[0];
			textureNo2 = mTextures[1];
			textureNo3 = mTextures[2];
		} else {
			textureNo1 = mTextures[3];
			textureNo2 = mTextures[4];
			textureNo3 = mTextures[5];
		}

		// Sequence: level into mFboResult, screen into mFboResult2, overlay back into mFboResult,
		// then overlay into aFbo. Each pass reads the FBO the previous pass wrote.
		mFboResult.bind().bindTexture(0);
		mShaderLevel.draw(level1, level2, level3, aFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind().bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), textureNo1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind().bindTexture(0);
		mShaderOverlayBlend.draw(mFboResult2.getTexture(0), textureNo2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// aFbo's texture was consumed by the first pass, so the last pass can write over it.
		aFbo.bind().bindTexture(0);
		mShaderOverlayBlend.draw(mFboResult.getTexture(0), textureNo3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return RES_FOR_NORMAL;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return RES_FOR_FACE;
	}

	@Override
	protected void loadTexture(Context aContext) {
		// Textures are loaded through the file-path loadTexture overload, using getFilterFilePath
		// with a directory and a name from the arrays, rather than from packaged drawables.
		mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
		mTextures[1] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[1]));
		mTextures[2] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[2]));
		mTextures[3] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
		mTextures[4] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[1]));
		mTextures[5] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[2]));
	}

}
