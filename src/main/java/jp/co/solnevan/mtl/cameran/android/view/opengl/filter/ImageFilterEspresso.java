/*
 * Applies a four-pass effect: a level adjustment, then lighten, soft-light and multiply blends
 * against three textures loaded from filter files. There is a single texture set with no face
 * variant, and mRenderNum is fixed to 1 when the object is built. onSurfaceCreated sets up the
 * shaders and textures and onSurfaceChanged sizes the two scratch FBOs. onDrawFrame alternates
 * between those FBOs before writing the last pass into the caller's FBO.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterEspresso extends ImageFilter {

	private static final String[] RES_FOR_NORMAL = new String[]{"sutro_filter01", "sutro_filter02", "sutro_filter03"};

	// Draw
	private ShaderImageLevel mShaderLevel;
	private ShaderImageLightenBlend mShaderLightenBlend;
	private ShaderImageSoftLightBlend mShaderSoftLightBlend;
	private ShaderImageMultiplyBlend mShaderMultiplyBlend;

	// FBO
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;
	private FloatBuffer mVertexBuffer;

	// Texture
	private final int[] mTextures = new int[3];

	{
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
	public void onSurfaceCreated(Context aContext, ShaderManager aShaderManager,
			boolean aThumb) throws Exception {
		mThumbRender = aThumb;
		mShaderLevel = (ShaderImageLevel) aShaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();
		mShaderLightenBlend = (ShaderImageLightenBlend) aShaderManager.getShader(ShaderImageLightenBlend.class.getName());
		mShaderLightenBlend.setProgram();
		mShaderSoftLightBlend = (ShaderImageSoftLightBlend) aShaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderSoftLightBlend.setProgram();
		mShaderMultiplyBlend = (ShaderImageMultiplyBlend) aShaderManager.getShader(ShaderImageMultiplyBlend.class.getName());
		mShaderMultiplyBlend.setProgram();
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
		// mCoordBuffer2 still follows mRenderType even though the textures here do not change with
		// it.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		float level1 = 250f;
		float level2 = 1.58f;
		float level3 = 53f;
		int textureNo1 = mTextures[0];
		int textureNo2 = mTextures[1];
		int textureNo3 = mTextures[2];

		// Pass order: level into mFboResult, lighten into mFboResult2, soft-light back into
		// mFboResult, then multiply into aFbo. Swapping two steps changes the image, because the
		// result of these blend modes depends on their order.
		mFboResult.bind().bindTexture(0);
		mShaderLevel.draw(level1, level2, level3, aFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind().bindTexture(0);
		mShaderLightenBlend.draw(mFboResult.getTexture(0), textureNo1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind().bindTexture(0);
		mShaderSoftLightBlend.draw(mFboResult2.getTexture(0), textureNo2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// The input was read from aFbo in the first pass, so it can be overwritten here.
		aFbo.bind().bindTexture(0);
		mShaderMultiplyBlend.draw(mFboResult.getTexture(0), textureNo3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return RES_FOR_NORMAL;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		// Returns null because this filter has only the normal texture set.
		return null;
	}

	@Override
	protected void loadTexture(Context aContext) {
		// Indices match RES_FOR_NORMAL, and onDrawFrame reads slots 0, 1 and 2 as textureNo1 to
		// textureNo3.
		mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
		mTextures[1] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[1]));
		mTextures[2] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[2]));
	}
}
