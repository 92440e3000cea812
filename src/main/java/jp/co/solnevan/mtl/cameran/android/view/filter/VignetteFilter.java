/*
 * Softens a texture around a circular area using an animated fade. The input gets a vertical and a
 * horizontal blur pass, the blurred result is mixed with a white texture by fadeLevel, and an
 * exclude-circle shader combines the original with that mix using three strengths before the
 * result is copied back into the input texture. Each render moves fadeLevel one step toward the
 * target chosen by fadeIn, and isAnimating reports whether the target has been reached.
 * setupRenderer and onSurfaceChanged must run first. drawWithStrength stores the strengths and
 * then renders.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ExcludeCircleFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * ボカシ
 * 
 */
public class VignetteFilter extends FilterRenderer {
	/** 書き込み用 */
	private final CurveLutBuffer passFbo = new CurveLutBuffer();
	/** フェード用 */
	private final CurveLutBuffer fadeFbo = new CurveLutBuffer();
	/** フェード用 */
	private final int[] fadeTextures = new int[1];
	private SingleInputFilter baseShader;
	/**
	 * The shader class BlurFilter from the filter2 package, not the renderer of the same name in
	 * this package.
	 */
	private BlurFilter pointShader;
	private AlphaBlendFilter curveShader;
	private ExcludeCircleFilter vignetteShader;
	/** フェードインしていくか */
	public boolean fadeIn = true;

	/**
	 * Begins partway into the fade-in range of 0 to 0.6.
	 */
	private float fadeLevel = 0.1f;

	/**
	 * Set by drawWithStrength and passed unchanged to the exclude-circle pass.
	 */
	private float strengthX, strengthY, strengthZ;
	/**
	 * Saved by onSurfaceChanged and used for one-pixel blur steps.
	 */
	private int width, height;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	public VignetteFilter() {
		frameCount = 1;

	}

	/**
	 * Fading in adds 0.07 per call up to 0.6: from the start value of 0.1 it reaches 0.59 after
	 * seven calls and is clamped on the eighth. Fading out first caps the level at 0.3 and then
	 * subtracts 0.1, so 0.6 becomes 0.2, then 0.1, then about 0.
	 */
	private void updateFade() {
		if (fadeIn) {
			if (fadeLevel < 0) {
				fadeLevel = 0;
			}

			if (fadeLevel < 0.6f) {
				fadeLevel += 0.07f;

				// 範囲補正
				if (fadeLevel >= 0.6f) {
					// The exact value 0.6f matters because isAnimating tests it with ==.
					fadeLevel = 0.6f;
				}
			}
		} else {
			if (fadeLevel > 0.3f) {
				fadeLevel = 0.3f;
			}

			if (fadeLevel > 0) {
				fadeLevel -= 0.1f;
			} else {
				// Already at 0, so nothing changes.
				return;
			}

			// 範囲補正
			if (fadeLevel <= 0) {
				// Removes any float residue from repeated subtraction, so isAnimating can see
				// exactly 0.
				fadeLevel = 0;
			}
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// フレームバッファの初期化
		passFbo.initBuffers(width, height, 1, false, false);
		fadeFbo.initBuffers(width, height, 1, false, false);

		this.width = width;
		this.height = height;
	}

	@Override
	protected String[] getNormalFileNames() {
		return null;
	}

	@Override
	protected String[] getFaceFileNames() {
		return null;
	}

	@Override
	protected void loadTextures(Context context) {
		// The plain white texture the blurred image is mixed with.
		fadeTextures[0] = GlTextureHelper.loadTexture(context, R.drawable.white);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean thumbnail) {
		this.enabled = thumbnail;

		// シェーダーの取得
		baseShader = (SingleInputFilter) shaderManager.getShader(SingleInputFilter.class.getName());
		pointShader = (BlurFilter) shaderManager.getShader(BlurFilter.class.getName());
		curveShader = (AlphaBlendFilter) shaderManager.getShader(AlphaBlendFilter.class.getName());
		vignetteShader = (ExcludeCircleFilter) shaderManager.getShader(ExcludeCircleFilter.class.getName());

		baseShader.configure();
		pointShader.configure();
		curveShader.configure();
		vignetteShader.configure();

		// リソースの読み込み
		loadTextures(context);

		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
	}

	@Override
	public void render(CurveLutBuffer texture) {
		// The fade advances once per render call, so its speed depends on how often frames are
		// drawn.
		updateFade();

		// ボカシ
		passFbo.bind();
		passFbo.attachTexture(0);

		// Vertical pass from the input texture into passFbo, stepping one pixel in y.
		pointShader.renderBlur(2f, 0, 1f / height, texture.getTexture(0), vertexBuffer, texCoordBuffer);

		fadeFbo.bind();
		fadeFbo.attachTexture(0);

		// Horizontal pass from passFbo into fadeFbo, completing the separable blur.
		pointShader.renderBlur(2f, 1f / width, 0, passFbo.getTexture(0), vertexBuffer, texCoordBuffer);

		// パスの合成
		passFbo.bind();
		passFbo.attachTexture(0);

		// Mixes the blurred image with white by fadeLevel and reuses passFbo as the target.
		curveShader.renderMixed(fadeLevel, fadeFbo.getTexture(0), fadeTextures[0],
				vertexBuffer, texCoordBuffer, texCoordBuffer);

		// ビネットの合成
		fadeFbo.bind();
		fadeFbo.attachTexture(0);

		// Reads both the untouched input and the faded blur and writes into fadeFbo, so neither
		// source is the render target.
		vignetteShader.renderExcludeCircle(strengthX, strengthY, strengthZ, 1.0f,
				texture.getTexture(0), passFbo.getTexture(0),
				vertexBuffer, texCoordBuffer, texCoordBuffer);

		// レンダリング
		texture.bind();
		texture.attachTexture(0);

		// Copies the final image back into the input texture.
		baseShader.drawWithInput(fadeFbo.getTexture(0),
				vertexBuffer, texCoordBuffer);
	}

	/**
	 * パラメータを設定して描画する
	 */
	public void drawWithStrength(CurveLutBuffer texture, float strengthX, float strengthY, float strengthZ) {
		this.strengthX = strengthX;
		this.strengthY = strengthY;
		this.strengthZ = strengthZ;

		render(texture);
	}

	@Override
	public void release() {
		prepared = false;

		passFbo.release();
		fadeFbo.release();
		// Deletes the white texture along with both buffers.
		GLES20.glDeleteTextures(fadeTextures.length, fadeTextures, 0);
	}

	/**
	 * フェード中かどうか
	 */
	public boolean isAnimating() {
		// The exact comparisons depend on updateFade clamping to exactly 0.6f and 0; any other
		// level counts as animating.
		if (fadeIn) {
			if (fadeLevel == 0.6f)
				return false;
		} else {
			if (fadeLevel == 0.0f) {
				return false;
			}
		}

		return true;
	}
}
