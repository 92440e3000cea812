/*
 * Adjusts brightness, saturation and contrast of the image held in output. When the bihada amount
 * is nonzero, it then runs four bilateral passes. Callers pass the amounts to the five-argument
 * onDrawFrame, which stores them in fields and calls the one-argument form. Calling the
 * one-argument form directly reuses the last stored amounts, which are zero before the first call.
 * onSurfaceCreated fetches the shaders and the fixed quad buffers, and onSurfaceChanged sizes two
 * scratch framebuffers and records the surface size for texel steps.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBrightness;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageContrast;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * 色調(輝度,彩度,コントラスト)
 */
public class ImageFilterHSV extends ImageFilter {

/**
 * Scratch targets that every pass alternates between, so that no shader samples the buffer it
 * renders into.
 */
private final Fbo mFboResult = new Fbo();
private final Fbo mFboResult2 = new Fbo();

// テクスチャバッファ
private FloatBuffer mVertexBuffer;
/**
 * A single coordinate buffer is enough because this filter blends no overlay textures.
 */
private FloatBuffer mCoordBuffer;

// シェーダ
private ShaderImagePassthrough mShaderPassthrough;
private ShaderImageBrightness mShaderBrightness;
private ShaderImageSaturation mShaderSaturation;
private ShaderImageContrast mShaderContrast;
private ShaderImageBilateral2 mShaderBilateral2;

/**
 * Amounts kept between calls; the one-argument onDrawFrame reads only these fields.
 */
private float mBrightness;
private float mSaturation;
private float mContrast;
private float mBihada;
/**
 * Surface size recorded by onSurfaceChanged, from which onDrawFrame derives the one-texel offsets
 * for the bilateral passes.
 */
private int mRenderWidth;
private int mRenderHeight;

public ImageFilterHSV() {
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

		mShaderPassthrough = (ShaderImagePassthrough)shaderManager.getShader(ShaderImagePassthrough.class.getName());
		mShaderBrightness = (ShaderImageBrightness)shaderManager.getShader(ShaderImageBrightness.class.getName());
		mShaderSaturation = (ShaderImageSaturation)shaderManager.getShader(ShaderImageSaturation.class.getName());
		mShaderContrast = (ShaderImageContrast)shaderManager.getShader(ShaderImageContrast.class.getName());
		mShaderBilateral2 = (ShaderImageBilateral2)shaderManager.getShader(ShaderImageBilateral2.class.getName());

		mShaderPassthrough.setProgram();
		mShaderBrightness.setProgram();
		mShaderSaturation.setProgram();
		mShaderContrast.setProgram();
		mShaderBilateral2.setProgram();

		// Fetched once here rather than per frame because nothing in this filter depends on
		// mRenderType.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);

	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);

		// Stored so that the bilateral passes can step exactly one pixel in each direction.
		mRenderWidth = width;
		mRenderHeight = height;
	}

	/**
	 * Records the four amounts before delegating, because the one-argument form has no parameters
	 * for them.
	 */
	public void onDrawFrame(Fbo output, float brightness, float saturation, float contrast, float bihada) {
		mBrightness = brightness;
		mSaturation = saturation;
		mContrast = contrast;
		mBihada = bihada;

		onDrawFrame(output);
	}

	@Override
	public void onDrawFrame(Fbo output) {

		mFboResult.bind().bindTexture(0);
		// Reads output's existing texture as the source, so output must hold the input image
		// before drawing.
		mShaderBrightness.draw(mBrightness, output.getTexture(0), mVertexBuffer, mCoordBuffer);

		mFboResult2.bind().bindTexture(0);
		mShaderSaturation.draw(mSaturation, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);

		// Only an amount of exactly 0.0f skips smoothing, and then the contrast pass writes
		// straight into output.
		if(mBihada == 0.0f) {

			output.bind().bindTexture(0);
			mShaderContrast.draw(mContrast, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);

		} else {

			// With smoothing on, contrast goes into a scratch buffer instead, so the bilateral
			// passes can follow.
			mFboResult.bind().bindTexture(0);
			mShaderContrast.draw(mContrast, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);

			// Scales the amount by a tenth, so a bihada of 5 gives a point value of 0.5.
			final float point = mBihada * 0.1f;
			// Reciprocals of the surface size: a height of 1920 gives a texU of about 0.00052 and
			// a width of 1080 a texV of about 0.00093.
			final float texU = 1.0f / mRenderHeight;
			final float texV = 1.0f / mRenderWidth;

			mFboResult2.bind().bindTexture(0);
			// The four passes alternate the offset between (0, texU) and (texV, 0) while
			// alternating scratch buffers, and only the fourth pass writes to output.
			mShaderBilateral2.draw(8.0f, point, 0.0f, texU, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);

			mFboResult.bind().bindTexture(0);
			mShaderBilateral2.draw(8.0f, point, texV, 0.0f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);

			mFboResult2.bind().bindTexture(0);
			mShaderBilateral2.draw(8.0f, point, 0.0f, texU, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);

			output.bind().bindTexture(0);
			mShaderBilateral2.draw(8.0f, point, texV, 0.0f, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);
		}
	}

	@Override
	protected void loadTexture(Context context) {
	}

	@Override
	public void onDestroy() {
		// No textures are deleted, since this filter never loads any.
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
	}
}
