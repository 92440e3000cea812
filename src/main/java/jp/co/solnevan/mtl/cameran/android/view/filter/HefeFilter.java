/*
 * Runs a fixed five-pass OpenGL colour chain over the image held in a render target's texture 0,
 * and writes the result back into that same target. setupRenderer must run first: it fetches the
 * five shared pass objects from ShaderManager, configures them and loads four drawable textures.
 * onSurfaceChanged must also run first: it sizes two offscreen buffers to the view. render then
 * alternates between the two buffers, starting with a levels pass that uses fixed constants. Each
 * following pass blends in one of the loaded textures. release frees the buffers and textures and
 * clears prepared.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ForwardFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterC;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * Hefe filter: a levels pass followed by four texture passes.
 *
 */
public class HefeFilter extends FilterRenderer {

	/**
	 * These two targets are ping-ponged. Each pass reads one and writes the other, because a GL
	 * draw must not sample the texture it is rendering into.
	 */
	private final CurveLutBuffer framebufferA = new CurveLutBuffer();
	private final CurveLutBuffer framebufferB = new CurveLutBuffer();

	/**
	 * Sized 5 and indexed directly. loadTextures fills slots 1 to 4, and render hands them, in
	 * order, to the four passes after the levels step.
	 */
	private final int[] filterTextures = new int[5];

	private LevelsFilter glowPass;
	private TwoInputFilterA softPass;
	private ForwardFilter lutPass;
	private TwoInputFilterC blendPass;
	private TwoInputFilterB screenPass;

	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	/**
	 * Rebuilt on every render from the inherited frameIndex. It is passed as the third buffer to
	 * each pass after the levels step.
	 */
	private FloatBuffer lookupBuffer;

	public HefeFilter() {
		frameCount = 1;
	}

	/**
	 * Both targets get the current view size. A resize therefore rebuilds them, and render needs
	 * this to have run so the targets exist.
	 */
	@Override
	public void onSurfaceChanged(int viewWidth, int viewHeight) {
		// Initialize the render targets
		framebufferA.initBuffers(viewWidth, viewHeight, 1, false, false);
		framebufferB.initBuffers(viewWidth, viewHeight, 1, false, false);
	}

	@Override
	protected void loadTextures(Context context) {
		filterTextures[1] = GlTextureHelper.loadTexture(context,
				R.drawable.hefe_filter01);
		filterTextures[2] = GlTextureHelper.loadTexture(context,
				R.drawable.hefe_filter02);
		filterTextures[3] = GlTextureHelper.loadTexture(context,
				R.drawable.hefe_filter03);
		filterTextures[4] = GlTextureHelper.loadTexture(context,
				R.drawable.hefe_filter04);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean prepared) {
		// prepared is stored first. Each pass object then comes from the shared ShaderManager by
		// class name and is configured before any texture is loaded. render dereferences every
		// pass field, so it must not run before this method.
		this.prepared = prepared;

		// Initialize our shader programs
		glowPass = (LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName());
		softPass = (TwoInputFilterA)shaderManager.getShader(TwoInputFilterA.class.getName());
		lutPass = (ForwardFilter)shaderManager.getShader(ForwardFilter.class.getName());
		blendPass = (TwoInputFilterC)shaderManager.getShader(TwoInputFilterC.class.getName());
		screenPass = (TwoInputFilterB)shaderManager.getShader(TwoInputFilterB.class.getName());
		glowPass.configure();
		softPass.configure();
		lutPass.configure();
		blendPass.configure();
		screenPass.configure();
		loadTextures(context);
	}

	@Override
	public void render(CurveLutBuffer renderTarget) {
		// All three buffers are fetched on every frame, so a change to frameIndex between frames
		// takes effect on the next render.
		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
		lookupBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

		// Whichever value prepared holds, the same five passes run with the same inputs and in the
		// same order.
		if (prepared) {
			// Levels adjustment
			framebufferA.bind();
			framebufferA.attachTexture(0);
			// The chain reads renderTarget's texture 0, writes A, then B, A and B in turn, and the
			// last pass writes back into renderTarget, replacing the image it started from. The
			// three constants are fixed for this filter.
			glowPass.renderLevels(213.0f, 1.77f, 49.0f,
					renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

			// Blend with filter texture
			framebufferB.bind();
			framebufferB.attachTexture(0);
			softPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[1], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Apply LUT
			framebufferA.bind();
			framebufferA.attachTexture(0);
			lutPass.renderPass(framebufferB.getTexture(0),
					filterTextures[2], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			framebufferB.bind();
			framebufferB.attachTexture(0);
			blendPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[3], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			renderTarget.bind();
			renderTarget.attachTexture(0);
			screenPass.drawWithTwoInputs(framebufferB.getTexture(0),
					filterTextures[4], vertexBuffer, texCoordBuffer,
					lookupBuffer);
		} else {
			// Levels adjustment
			framebufferA.bind();
			framebufferA.attachTexture(0);
			glowPass.renderLevels(213.0f, 1.77f, 49.0f,
					renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

			// Blend with filter texture
			framebufferB.bind();
			framebufferB.attachTexture(0);
			softPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[1], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Apply LUT
			framebufferA.bind();
			framebufferA.attachTexture(0);
			lutPass.renderPass(framebufferB.getTexture(0),
					filterTextures[2], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			framebufferB.bind();
			framebufferB.attachTexture(0);
			blendPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[3], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			renderTarget.bind();
			renderTarget.attachTexture(0);
			screenPass.drawWithTwoInputs(framebufferB.getTexture(0),
					filterTextures[4], vertexBuffer, texCoordBuffer,
					lookupBuffer);
		}
	}

	@Override
	public void release() {
		// The flag is cleared before the buffers and textures below are freed.
		prepared = false;
		framebufferA.release();
		framebufferB.release();

		// Deletes all five slots in one call. glDeleteTextures ignores zero names, so a slot that
		// was never filled causes no error.
		GLES20.glDeleteTextures(filterTextures.length, filterTextures, 0);
	}

	@Override
	protected String[] getFaceFileNames() {
		return null;
	}

	@Override
	protected String[] getNormalFileNames() {
		return null;
	}
}
