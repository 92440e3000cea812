/*
 * Applies a fixed four-pass OpenGL colour chain to the image in a render target's texture 0 and
 * writes the result back into that target. setupRenderer fetches and configures the four shared
 * pass objects and loads three drawable textures. onSurfaceChanged sizes two offscreen buffers to
 * the view. Both must run before render. render starts with a levels pass using fixed constants,
 * then applies lutPass, blendPass and screenPass with textures 0, 1 and 2, moving between the two
 * buffers in turn. release frees the buffers and textures.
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
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * Xpro2 filter: a levels pass followed by three texture passes.
 */
public class XproFilter extends FilterRenderer {

	/**
	 * Each pass reads one of these two and writes the other, so no draw samples the texture it is
	 * rendering into.
	 */
	private final CurveLutBuffer framebufferA = new CurveLutBuffer();
	private final CurveLutBuffer framebufferB = new CurveLutBuffer();

	/**
	 * Slots 0, 1 and 2 feed, in order, the three passes that follow the levels step.
	 */
	private final int[] filterTextures = new int[3];

	private LevelsFilter glowPass;
	private ForwardFilter lutPass;
	private TwoInputFilterA blendPass;
	private TwoInputFilterB screenPass;

	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	/**
	 * Recomputed on every render from the inherited frameIndex. It is the third buffer for the
	 * three passes after the levels step.
	 */
	private FloatBuffer lookupBuffer;

	public XproFilter() {
		frameCount = 1;
	}

	/**
	 * Resizes both targets to the view. render relies on them having been set up here.
	 */
	@Override
	public void onSurfaceChanged(int viewWidth, int viewHeight) {
		// Initialize the render targets
		framebufferA.initBuffers(viewWidth, viewHeight, 1, false, false);
		framebufferB.initBuffers(viewWidth, viewHeight, 1, false, false);
	}

	@Override
	protected void loadTextures(Context context) {
		filterTextures[0] = GlTextureHelper.loadTexture(context,
				R.drawable.xpro2_filter01);
		filterTextures[1] = GlTextureHelper.loadTexture(context,
				R.drawable.xpro2_filter02);
		filterTextures[2] = GlTextureHelper.loadTexture(context,
				R.drawable.xpro2_filter03);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean prepared) {
		// prepared is stored, then each pass object is taken from the shared ShaderManager by
		// class name and configured before the textures load. render dereferences every pass
		// field, so this must run first.
		this.prepared = prepared;

		// Initialize our shader programs
		glowPass = (LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName());
		lutPass = (ForwardFilter)shaderManager.getShader(ForwardFilter.class.getName());
		blendPass = (TwoInputFilterA)shaderManager.getShader(TwoInputFilterA.class.getName());
		screenPass = (TwoInputFilterB)shaderManager.getShader(TwoInputFilterB.class.getName());
		glowPass.configure();
		lutPass.configure();
		blendPass.configure();
		screenPass.configure();
		loadTextures(context);
	}

	@Override
	public void render(CurveLutBuffer renderTarget) {
		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
		lookupBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

		// Whichever value prepared holds, the same four passes run with the same inputs and in the
		// same order.
		if (prepared) {
			// Levels adjustment
			framebufferA.bind();
			framebufferA.attachTexture(0);
			// The data flow is renderTarget to A, A to B, B to A, and A back to renderTarget. The
			// last pass replaces the image the chain started from. The three constants are fixed
			// for this filter.
			glowPass.renderLevels(216.0f, 1.58f, 53.0f,
					renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

			// Apply LUT
			framebufferB.bind();
			framebufferB.attachTexture(0);
			lutPass.renderPass(framebufferA.getTexture(0),
					filterTextures[0], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			framebufferA.bind();
			framebufferA.attachTexture(0);
			blendPass.drawWithTwoInputs(framebufferB.getTexture(0),
					filterTextures[1], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			renderTarget.bind();
			renderTarget.attachTexture(0);
			screenPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[2], vertexBuffer, texCoordBuffer,
					lookupBuffer);
		} else {
			// Levels adjustment
			framebufferA.bind();
			framebufferA.attachTexture(0);
			glowPass.renderLevels(216.0f, 1.58f, 53.0f,
					renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

			// Apply LUT
			framebufferB.bind();
			framebufferB.attachTexture(0);
			lutPass.renderPass(framebufferA.getTexture(0),
					filterTextures[0], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			framebufferA.bind();
			framebufferA.attachTexture(0);
			blendPass.drawWithTwoInputs(framebufferB.getTexture(0),
					filterTextures[1], vertexBuffer, texCoordBuffer,
					lookupBuffer);

			// Blend with filter texture
			renderTarget.bind();
			renderTarget.attachTexture(0);
			screenPass.drawWithTwoInputs(framebufferA.getTexture(0),
					filterTextures[2], vertexBuffer, texCoordBuffer,
					lookupBuffer);
		}
	}

	@Override
	public void release() {
		// The flag is cleared before the buffers and textures below are freed.
		prepared = false;
		framebufferA.release();
		framebufferB.release();

		// Deletes all three texture names in one call.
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
