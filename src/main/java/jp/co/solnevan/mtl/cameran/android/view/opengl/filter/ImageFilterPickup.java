/*
 * Applies a three-pass effect. A gamma pass reads the input frame buffer into a first offscreen
 * buffer, a level pass writes into a second, and a selective-color pass writes the result back
 * into the input buffer. The vertex and coordinate buffers are fetched once in onSurfaceCreated,
 * so that call and onSurfaceChanged, which sizes both offscreen buffers, must both come before
 * onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGamma;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSelectiveColorPopArt;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterPickup extends ImageFilter {

	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private ShaderImageLevel mShaderLevel;
	private ShaderImageGamma mShaderGamma;
	private ShaderImageSelectiveColorPopArt mShaderSelectiveColorPopArt;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer;
	{
		mRenderNum = 1;
	}

	@Override
	protected String[] getResourcesFileForNormal() {
		return null;
	}

	@Override
	protected String[] getResourcesFileForFace() {
		return null;
	}

	@Override
	protected void loadTexture(Context context) {
	}

	@Override
	public void onDestroy() {
		mInitilized = false;

		mFboResult.reset();
		mFboResult2.reset();
	}

	@Override
	public void onDrawFrame(final Fbo inputFbo) {

		// bind returns the buffer itself, so the texture bind chains onto it. The input is written
		// only in the final pass, so no pass samples its own target.
		mFboResult.bind().bindTexture(0);
		mShaderGamma.draw(1.0f, inputFbo.getTexture(0), mVertexBuffer, mCoordBuffer);

		mFboResult2.bind().bindTexture(0);
		// The level pass reads the gamma result, not the original input, so reordering these
		// passes changes the output.
		mShaderLevel.draw(255, 1.5f, 70, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);

		inputFbo.bind().bindTexture(0);
		mShaderSelectiveColorPopArt.draw(mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);
	}

	@Override
	public void onSurfaceChanged(final int width, final int height) {

		// Both intermediates take the surface size so each pass covers the full image; call again
		// on every size change.
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onSurfaceCreated(final Context context, final ShaderManager shaderManager, final boolean isThumbRender) {
		mThumbRender = isThumbRender;

		mShaderGamma = (ShaderImageGamma) shaderManager.getShader(ShaderImageGamma.class.getName());
		mShaderGamma.setProgram();
		mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();
		mShaderSelectiveColorPopArt = (ShaderImageSelectiveColorPopArt) shaderManager.getShader(ShaderImageSelectiveColorPopArt.class.getName());
		mShaderSelectiveColorPopArt.setProgram();

		// These buffers are cached here and reused on every frame, so drawing before this call
		// would hand null buffers to the shaders.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);
	}
}
