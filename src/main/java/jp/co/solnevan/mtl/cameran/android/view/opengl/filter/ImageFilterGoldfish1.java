/*
 * Gives the image in the caller's output framebuffer a fixed five-pass look: a level pass, then
 * screen, normal, screen and multiply blends against four overlay textures. onSurfaceCreated
 * fetches the shader programs from the ShaderManager and loads the overlays. onSurfaceChanged
 * sizes two scratch framebuffers. onDrawFrame alternates between those framebuffers and writes the
 * last pass back into output. mRenderType selects one of two overlay sets and level settings, but
 * thumbnail rendering always uses the first set.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterGoldfish1 extends ImageFilter {

/**
 * Two scratch targets that onDrawFrame alternates between, so that no pass samples the texture it
 * is drawing into; both must be initialised by onSurfaceChanged before the first frame.
 */
private final Fbo mFboResult = new Fbo();
private final Fbo mFboResult2 = new Fbo();

// テクスチャバッファ
private FloatBuffer mVertexBuffer;
/**
 * mCoordBuffer1 maps the image being processed, while mCoordBuffer2 maps the overlay texture in
 * each blend pass.
 */
private FloatBuffer mCoordBuffer1;
private FloatBuffer mCoordBuffer2;

// シェーダ
private ShaderImageLevel mShaderLevel;
private ShaderImageScreenBlend mShaderScreenBlend;
private ShaderImageNormalBlend mShaderNormalBlend;
private ShaderImageMultiplyBlend mShaderMultiplyBlend;

// テクスチャID
private final int[] mTextures = new int[8];

	@Override
	protected String[] getResourcesFileForNormal() {
		// Null, since this filter names no resource files and its overlays come from loadTexture.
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
		mShaderScreenBlend = (ShaderImageScreenBlend)shaderManager.getShader(ShaderImageScreenBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend)shaderManager.getShader(ShaderImageNormalBlend.class.getName());
		mShaderMultiplyBlend = (ShaderImageMultiplyBlend)shaderManager.getShader(ShaderImageMultiplyBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderScreenBlend.setProgram();
		mShaderNormalBlend.setProgram();
		mShaderMultiplyBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// Both scratch buffers take the surface size, so every intermediate pass renders at output
		// resolution.
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo output) {

		// Fetched every frame because the overlay coordinates depend on mRenderType, which can
		// differ from one frame to the next.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		int tex1, tex2, tex3, tex4;
		float vignette, scale, strength;
		// Thumbnails ignore mRenderType and always get the first overlay set and level values.
		if(!mThumbRender) {
			switch(mRenderType) {
			// The default label shares the group with cases 1 and 2, so any render type other than
			// 3, for example 0 or 5, falls through to the first set.
			default:
			case 1:
			case 2:
				vignette = 187.0F;
				scale = 1.89F;
				strength = 46.0F;
				tex1 = mTextures[1];
				tex2 = mTextures[2];
				tex3 = mTextures[3];
				tex4 = mTextures[4];
				break;
			// Render type 3 uses a lighter level setting and overlays 5 to 7, but keeps overlay 4
			// for the final multiply.
			case 3:
				vignette = 235.0F;
				scale = 1.69F;
				strength = 46.0F;
				tex1 = mTextures[5];
				tex2 = mTextures[6];
				tex3 = mTextures[7];
				tex4 = mTextures[4];
				break;
			}
		} else {
			vignette = 187.0F;
			scale = 1.89F;
			strength = 46.0F;
			tex1 = mTextures[1];
			tex2 = mTextures[2];
			tex3 = mTextures[3];
			tex4 = mTextures[4];
		}

		// Pass 1 samples output's own texture, so output must already hold the source image when
		// this is called.
		mFboResult.bind().bindTexture(0);
		mShaderLevel.draw(vignette, scale, strength, output.getTexture(0), mVertexBuffer, mCoordBuffer1);

		mFboResult2.bind().bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult.bind().bindTexture(0);
		mShaderNormalBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		mFboResult2.bind().bindTexture(0);
		mShaderScreenBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

		// Only the last pass writes to output, after pass 1 has already read its original
		// contents.
		output.bind().bindTexture(0);
		mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), tex4, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
	}


	@Override
	protected void loadTexture(Context context) {
		// Slots 1 to 4 hold the first overlay set and slots 5 to 7 the render type 3 set, and slot
		// 0 stays 0.
		mTextures[1] = GLES20Util.loadTexture(context, 2130838021);
		mTextures[2] = GLES20Util.loadTexture(context, 2130838022);
		mTextures[3] = GLES20Util.loadTexture(context, 2130838023);
		mTextures[4] = GLES20Util.loadTexture(context, 2130838024);
		mTextures[5] = GLES20Util.loadTexture(context, 2130838018);
		mTextures[6] = GLES20Util.loadTexture(context, 2130838019);
		mTextures[7] = GLES20Util.loadTexture(context, 2130838020);
	}


	@Override
	public void onDestroy() {
		mInitilized = false;
		mFboResult.reset();
		mFboResult2.reset();
		// glDeleteTextures silently ignores the zero name left in slot 0, so all eight slots can
		// be passed in one call.
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}
}
