/*
 * Applies a four-pass look to the image already in the caller's output framebuffer: a level pass,
 * then soft-light, normal and screen blends against three overlay textures. onSurfaceCreated
 * fetches the shaders and loads the overlays, and onSurfaceChanged sizes two scratch framebuffers.
 * onDrawFrame picks the overlays and level values from mRenderType and the thumbnail flag. It then
 * alternates between the scratch framebuffers and draws the final pass into output.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterGoldfish2 extends ImageFilter {

/**
 * Alternated by onDrawFrame so that each pass reads the other buffer's texture; both need
 * onSurfaceChanged before drawing.
 */
private final Fbo mFboResult = new Fbo();
private final Fbo mFboResult2 = new Fbo();

// テクスチャバッファ
private FloatBuffer mVertexBuffer;
/**
 * mCoordBuffer1 addresses the processed image, and mCoordBuffer2 addresses the overlay in each
 * blend.
 */
private FloatBuffer mCoordBuffer1;
private FloatBuffer mCoordBuffer2;

// シェーダ
private ShaderImageLevel mShaderLevel;
private ShaderImageSoftLightBlend mShaderSoftLightBlend;
private ShaderImageNormalBlend mShaderNormalBlend;
private ShaderImageScreenBlend mShaderScreenBlend;

// テクスチャID
private final int[] mTextures = new int[7];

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
		mShaderSoftLightBlend = (ShaderImageSoftLightBlend)shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend)shaderManager.getShader(ShaderImageNormalBlend.class.getName());
		mShaderScreenBlend = (ShaderImageScreenBlend)shaderManager.getShader(ShaderImageScreenBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderSoftLightBlend.setProgram();
		mShaderNormalBlend.setProgram();
		mShaderScreenBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo output) {

		// Re-fetched each frame because mCoordBuffer2 follows mRenderType.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		int tex1, tex2, tex3;
		float vignette, scale, strength;

		// Thumbnails skip the switch and always use overlays 1 to 3 with the 187 / 1.89 / 46 level
		// values.
		if(!mThumbRender) {
			switch(mRenderType) {
			// Default is grouped with cases 1 and 2, so every render type except 3 gets the first
			// set.
			default:
			case 1:
			case 2:
				vignette = 187.0F;
				scale = 1.89F;
				strength = 46.0F;
				tex1 = mTextures[1];
				tex2 = mTextures[2];
				tex3 = mTextures[3];
				break;
			// Render type 3 changes vignette and scale and uses its own three overlays, slots 4 to
			// 6.
			case 3:
				vignette = 235.0F;
				scale = 1.69F;
				strength = 46.0F;
				tex1 = mTextures[4];
				tex2 = mTextures[5];
				tex3 = mTextures[6];
				break;
			}
		} else {
			vignette = 187.0F;
			scale = 1.89F;
			strength = 46.0F;
			tex1 = mTextures[1];
			tex2 = mTextures[2];
			tex3 = mTextures[3];
		}

		mFboResult.bind().bindTexture(0);
		// Reads output's current texture as the source, so the source image must already be in
		// output.
		mShaderLevel.draw(vignette, scale, strength, output.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind().bindTexture(0);
		mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind().bindTexture(0);
		mShaderNormalBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// The final screen blend overwrites output, whose original contents were consumed in the
		// first pass.
		output.bind().bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}


	@Override
	protected void loadTexture(Context context) {
		// Slots 1 to 3 form the default set and 4 to 6 the render type 3 set, and slot 0 is left
		// at 0.
		mTextures[1] = GLES20Util.loadTexture(context, 2130838028);
		mTextures[2] = GLES20Util.loadTexture(context, 2130838029);
		mTextures[3] = GLES20Util.loadTexture(context, 2130838030);
		mTextures[4] = GLES20Util.loadTexture(context, 2130838025);
		mTextures[5] = GLES20Util.loadTexture(context, 2130838026);
		mTextures[6] = GLES20Util.loadTexture(context, 2130838027);
	}


	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		// The unused zero in slot 0 is ignored by glDeleteTextures, so the whole array can be
		// deleted at once.
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}
}
