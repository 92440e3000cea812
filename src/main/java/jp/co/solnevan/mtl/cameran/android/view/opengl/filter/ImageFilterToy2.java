/*
 * Gives the frame a toy-camera look in four passes that alternate between two framebuffers. The
 * frame is leveled with fixed parameters, lightened with a first overlay, multiplied with a second
 * and normal-blended with a third, and the last pass writes back into the source framebuffer.
 * onSurfaceCreated fetches the four shaders and loads the three overlays, onSurfaceChanged sizes
 * the framebuffers, and onDestroy frees the framebuffers and textures.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * トイカメライメージ
 * 
 */
public class ImageFilterToy2 extends ImageFilter {

	/**
	 * Each pass reads the framebuffer the previous pass wrote and draws into another, so the
	 * targets run mFboResult, mFboResult2, mFboResult, then srcFbo.
	 */
	private final Fbo mFboResult = new Fbo();
	private final Fbo mFboResult2 = new Fbo();

	private ShaderImageLevel mShaderLevel;
	private ShaderImageNormalBlend mShaderNormalBlend;
	private ShaderImageMultiplyBlend mShaderMultiplyBlend;
	private ShaderImageLightenBlend mShaderLightenBlend;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer1;
	private FloatBuffer mCoordBuffer2;

	/**
	 * Overlays by pass: slot 0 for the lighten pass, slot 1 for the multiply pass and slot 2 for
	 * the normal blend.
	 */
	private final int[] mTextures = new int[3];

	public ImageFilterToy2() {
		super();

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
		mTextures[0] = GLES20Util.loadTexture(context, 2130838446);
		mTextures[1] = GLES20Util.loadTexture(context, 2130838447);
		mTextures[2] = GLES20Util.loadTexture(context, 2130838448);
	}

	@Override
	public void onSurfaceCreated(Context context, ShaderManager sm, boolean thumbRender) {
		mThumbRender = thumbRender;

		mShaderLevel = (ShaderImageLevel) sm.getShader(ShaderImageLevel.class.getName());
		mShaderLightenBlend = (ShaderImageLightenBlend) sm.getShader(ShaderImageLightenBlend.class.getName());
		mShaderMultiplyBlend = (ShaderImageMultiplyBlend) sm.getShader(ShaderImageMultiplyBlend.class.getName());
		mShaderNormalBlend = (ShaderImageNormalBlend) sm.getShader(ShaderImageNormalBlend.class.getName());

		mShaderLevel.setProgram();
		mShaderLightenBlend.setProgram();
		mShaderMultiplyBlend.setProgram();
		mShaderNormalBlend.setProgram();

		loadTexture(context);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mFboResult.init(width, height, 1, false, false);
		mFboResult2.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(Fbo srcFbo) {
		// Buffers are fetched again each frame. The overlay coordinates follow mRenderType as it
		// is, with no remapping.
		mVertexBuffer = GLES20Util.getVertexBuffer();
		mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
		mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

		// Both branches run the identical four passes, so mThumbRender does not change the output
		// here.
		if (mThumbRender) {
			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				mShaderLevel.draw(216.0F, 1.58F, 53.0F, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			}

			mFboResult2.bind();
			{
				mFboResult2.bindTexture(0);
				mShaderLightenBlend.draw(mFboResult.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}

			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}

			srcFbo.bind();
			{
				srcFbo.bindTexture(0);
				mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}
		} else {
			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				// Only this first pass reads srcFbo, so its original image stays available until
				// the last pass overwrites it.
				mShaderLevel.draw(216.0F, 1.58F, 53.0F, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
			}

			mFboResult2.bind();
			{
				mFboResult2.bindTexture(0);
				mShaderLightenBlend.draw(mFboResult.getTexture(0), mTextures[0], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}

			mFboResult.bind();
			{
				mFboResult.bindTexture(0);
				// mFboResult can be reused because the lighten pass has already consumed its
				// leveled image.
				mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}

			srcFbo.bind();
			{
				srcFbo.bindTexture(0);
				// The final pass renders into srcFbo; no later pass samples it.
				mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
			}
		}
		

	}

	@Override
	public void onDestroy() {
		// Clears the initialised flag, frees both framebuffers and deletes all three overlay
		// textures.
		mInitilized = false;

		mFboResult.reset();
		mFboResult2.reset();

		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}
}
