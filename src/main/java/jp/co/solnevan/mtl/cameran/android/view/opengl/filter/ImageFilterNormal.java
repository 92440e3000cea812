/*
 * Draws the source bitmap into the caller's frame buffer with a passthrough shader, turning the
 * texture coordinates by the current rotation. The bitmap is the thumbnail when rendering a
 * thumbnail and the full original otherwise. onSurfaceCreated loads that bitmap as the only
 * texture, and onDrawFrameFirst does the drawing, while onDrawFrame draws nothing.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterNormal extends ImageFilter {

	private ShaderImagePassthrough mShaderPassthrough;

	/**
	 * Holds the single texture made from the source bitmap in onSurfaceCreated; onDestroy deletes
	 * it.
	 */
	private final int[] mTextures = new int[1];

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBufferRotation;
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

		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
	}

	@Override
	public void onDrawFrame(final Fbo inputFbo) {
	}

	public void onDrawFrameFirst(final Fbo inputFbo) {
		mVertexBuffer = GLES20Util.getVertexBuffer();
		// The rotation buffer is looked up per call, so a change to mRotation takes effect on the
		// next draw.
		mCoordBufferRotation = GLES20Util.getCoordRotationBuffer(mRotation);

		// This clear hits whichever frame buffer is bound at this moment, because inputFbo is only
		// bound afterwards.
		GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		inputFbo.bind();
		inputFbo.bindTexture(0);
		mShaderPassthrough.draw(mTextures[0], mVertexBuffer, mCoordBufferRotation);
	}

	@Override
	public void onSurfaceChanged(final int width, final int height) {
	}

	@Override
	public void onSurfaceCreated(final Context context, final ShaderManager shaderManager, final boolean isThumbRender) {
		mThumbRender = isThumbRender;

		mShaderPassthrough = (ShaderImagePassthrough) shaderManager.getShader(ShaderImagePassthrough.class.getName());
		mShaderPassthrough.setProgram();

		// The mThumbRender assignment above must come first, since it chooses which bitmap becomes
		// the texture.
		mTextures[0] = GLES20Util.loadTexture(mThumbRender ? shaderManager.mThumbBitmap : shaderManager.mOriginalBitmap);

		mVertexBuffer = GLES20Util.getVertexBuffer();
	}
}
