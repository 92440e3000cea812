/*
 * Gives the image in the caller's output framebuffer a three-pass green look with fixed settings
 * and no render-type variants. It applies a level pass with constant values, then a normal blend
 * with one overlay and a soft-light blend with another. onSurfaceCreated fetches the shaders and
 * loads both overlays, and onSurfaceChanged sizes the two scratch framebuffers. onDrawFrame chains
 * the passes from output through the scratch framebuffers and back into output.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterGreen extends ImageFilter {

/**
 * Pass targets sized in onSurfaceChanged; the passes go from output to the first buffer, then to
 * the second, then back to output.
 */
private final Fbo mFboResult = new Fbo();
private final Fbo mFboResult2 = new Fbo();

// テクスチャバッファ
private FloatBuffer mVertexBuffer;
/**
 * mCoordBuffer1 maps the image being processed, while mCoordBuffer2 maps each overlay.
 */
private FloatBuffer mCoordBuffer1;
private FloatBuffer mCoordBuffer2;

// シェーダ
private ShaderImageLevel mShaderLevel;
private ShaderImageNormalBlend mShaderNormalBlend;
private ShaderImageSoftLightBlend mShaderSoftLightBlend;

// テクスチャID
private final int[] mTextures = new int[2];

public ImageFilterGreen() {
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
	public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean thumbRender) {
		mThumbRender = thumbRender;

		mShaderLevel = (ShaderImageLevel)shaderManager.getShader(ShaderImageLevel.class.getName());
		mShaderLevel.setProgram();

		mShaderNormalBlend = (ShaderImageNormalBlend)shaderManager.getShader(ShaderImageNormalBlend.class.getName());
		mShaderNormalBlend.setProgram();

		mShaderSoftLightBlend = (ShaderImageSoftLightBlend)shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderSoftLightBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo output) {

		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		// Only the overlay coordinates depend on mRenderType, and the textures and level values do
		// not.
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		int tex1 = mTextures[0];
		int tex2 = mTextures[1];

		// One fixed level setting is used for every render type and for thumbnails.
		float vignette = 235.0F;
		float scale = 1.78F;
		float strength = 20.0F;

		mFboResult.bind().bindTexture(0);
		// The source is read from output itself, so output must already contain the image.
		mShaderLevel.draw(vignette, scale, strength, output.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind().bindTexture(0);
		mShaderNormalBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// The soft-light result goes straight into output, since no further pass follows.
		output.bind().bindTexture(0);
		mShaderSoftLightBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}


	@Override
	protected void loadTexture(Context context) {
		// This filter uses slots 0 and 1, so both entries of the array hold loaded textures.
		mTextures[0] = GLES20Util.loadTexture(context, 2130838031);
		mTextures[1] = GLES20Util.loadTexture(context, 2130838032);
	}


	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}
}
