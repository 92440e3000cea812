/*
 * Converts a frame in two passes and leaves the result in the caller's FBO. First
 * ShaderImageGrayscale renders the source FBO's texture into a private FBO. Then
 * ShaderImagePassthrough draws that texture back into the source FBO. onSurfaceCreated must run
 * first to fetch both shaders and the quad buffers, and onSurfaceChanged must size the private FBO
 * before any frame is drawn.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGrayscale;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * モノクロ系バリエーションフィルター.
 *
 */
public class ImageFilterGrayscale extends ImageFilter {

	private ShaderImagePassthrough mShaderPassthrough;
	private ShaderImageGrayscale mShaderGrayscale;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer;

	/**
	 * Intermediate target: the source texture is sampled in the first pass, so it cannot also be
	 * rendered into in that pass.
	 */
	private final Fbo mFboResult = new Fbo();

	/**
	 * コンストラクタ.
	 */
	public ImageFilterGrayscale() {
		super();
		// レンダ回数
		mRenderNum = 1;
	}

	@Override
	public void onDestroy() {
		mInitilized = false;
		// Releases the intermediate FBO; it is only re-created by the next onSurfaceChanged.
		mFboResult.reset();
	}

	@Override
	public void onSurfaceCreated(
			final Context context,
			final ShaderManager smng,
			final boolean				thumbRender
			) throws Exception {

		mThumbRender	= thumbRender;

		mShaderPassthrough = (ShaderImagePassthrough)smng.getShader(ShaderImagePassthrough.class.getName());
		mShaderPassthrough.setProgram();

		mShaderGrayscale = (ShaderImageGrayscale)smng.getShader(ShaderImageGrayscale.class.getName());
		mShaderGrayscale.setProgram();

		mVertexBuffer = GLES20Util.getVertexBuffer();
		// Both buffers are fetched once and reused every frame, since this filter's coordinates do
		// not depend on mRenderType.
		mCoordBuffer = GLES20Util.getCoordBufferFromMap(1);
	}

	@Override
	public void onSurfaceChanged(
			final int width,
			final int height
			) throws Exception {
		mFboResult.init(width, height, 1, false, false);
	}

	@Override
	public void onDrawFrame(final Fbo src) {

		mFboResult.bind().bindTexture(0);
		mShaderGrayscale.draw(
				src.getTexture(0),
				mVertexBuffer, mCoordBuffer);

		// Drawing back into src means the Fbo passed in holds the filtered image when this
		// returns.
		src.bind().bindTexture(0);
		mShaderPassthrough.draw(
				mFboResult.getTexture(0),
				mVertexBuffer, mCoordBuffer);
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
	protected void loadTexture(final Context context) {
	}
}
