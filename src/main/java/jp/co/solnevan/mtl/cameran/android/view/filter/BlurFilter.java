/*
 * Adjusts brightness, saturation and contrast of a texture and, when amount is nonzero, blurs the
 * result, writing the final pass back into the given texture. Each pass reads one offscreen buffer
 * and writes the other, because a texture cannot be sampled while it is the render target.
 * setupRenderer must run first to fetch the shaders and quad buffers. onSurfaceChanged must run
 * before a blurred render, since it sizes the buffers and stores the dimensions used for the texel
 * step. setParams stores the four values and then renders.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.Bilateral2Filter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BrightnessFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SaturationFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * ボカシ
 * 
 */
public class BlurFilter extends FilterRenderer {
	/** 書き込み用 */
	private final CurveLutBuffer fboA = new CurveLutBuffer();
	/** 書き込み用 */
	private final CurveLutBuffer fboB = new CurveLutBuffer();
	private SingleInputFilter baseShader;
	/** 明るさシェーダー */
	private BrightnessFilter horizontalShader;
	/** 彩度シェーダー */
	private SaturationFilter verticalShader;
	/** コントラストシェーダー */
	private ContrastFilter blendShader;
	/** ぼかしシェーダー */
	private Bilateral2Filter gaussShader;

	/**
	 * Full-screen quad and its texture coordinates, fetched in setupRenderer and shared by every
	 * pass.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	/** ぼかしの強度 (0でぼかし無し) */
	private float amount;
	/** 明るさ・彩度・コントラストの値 */
	private float radiusA, radiusB, radiusC;

	/**
	 * Saved by onSurfaceChanged; render turns them into the one-pixel step of the blur, so they
	 * must be set before rendering with a nonzero amount.
	 */
	private int width, height;

	public BlurFilter() {
		frameCount = 1;
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// フレームバッファの初期化
		fboA.initBuffers(width, height, 1, false, false);
		fboB.initBuffers(width, height, 1, false, false);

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
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean thumbnail) {
		// The inherited enabled field holds the thumbnail flag, not an on/off switch.
		this.enabled = thumbnail;

		// シェーダーの取得
		baseShader = (SingleInputFilter) shaderManager.getShader(SingleInputFilter.class.getName());
		horizontalShader = (BrightnessFilter) shaderManager.getShader(BrightnessFilter.class.getName());
		verticalShader = (SaturationFilter) shaderManager.getShader(SaturationFilter.class.getName());
		blendShader = (ContrastFilter) shaderManager.getShader(ContrastFilter.class.getName());
		gaussShader = (Bilateral2Filter) shaderManager.getShader(Bilateral2Filter.class.getName());

		// Each shader is configured once here, before any render call uses it.
		baseShader.configure();
		horizontalShader.configure();
		verticalShader.configure();
		blendShader.configure();
		gaussShader.configure();

		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
	}

	@Override
	public void render(CurveLutBuffer texture) {
		// 明るさ
		fboA.bind();
		fboA.attachTexture(0);

		// Pass 1 reads the untouched input texture and writes the brightness result into fboA.
		horizontalShader.renderBrightness(radiusA,
				texture.getTexture(0),
				vertexBuffer, texCoordBuffer);

		// 彩度
		fboB.bind();
		fboB.attachTexture(0);

		// Pass 2 reads fboA and writes into fboB.
		verticalShader.drawWithSaturation(radiusB,
				fboA.getTexture(0),
				vertexBuffer, texCoordBuffer);

		// Only an exact 0 skips the blur; contrast then goes straight into the input texture and
		// rendering ends after three passes.
		if (amount == 0.0f) {
			// コントラストを描画して終了
			texture.bind();
			texture.attachTexture(0);

			blendShader.renderContrast(radiusC,
					fboB.getTexture(0),
					vertexBuffer, texCoordBuffer);
		} else {
			// コントラスト
			fboA.bind();
			fboA.attachTexture(0);

			// Contrast goes into fboA this time, so the blur passes can start from it.
			blendShader.renderContrast(radiusC,
					fboB.getTexture(0),
					vertexBuffer, texCoordBuffer);

			// For example, amount 5 gives blurSize 0.5, and a height of 1000 gives a vertical step
			// of 0.001.
			float blurSize = amount * 0.1f;
			float texelHeight = 1f / height;
			float texelWidth = 1f / width;

			// 縦・横のぼかしを2回ずつ
			fboB.bind();
			fboB.attachTexture(0);

			// Vertical pass (x step 0, y step one texel) from fboA into fboB; the 8.0f argument is
			// the same in all four blur passes.
			gaussShader.renderDistanceBlur(8.0f, blurSize, 0, texelHeight,
					fboA.getTexture(0),
					vertexBuffer, texCoordBuffer);

			fboA.bind();
			fboA.attachTexture(0);

			// Horizontal pass back into fboA; each direction runs twice, in alternating order.
			gaussShader.renderDistanceBlur(8.0f, blurSize, texelWidth, 0,
					fboB.getTexture(0),
					vertexBuffer, texCoordBuffer);

			fboB.bind();
			fboB.attachTexture(0);

			gaussShader.renderDistanceBlur(8.0f, blurSize, 0, texelHeight,
					fboA.getTexture(0),
					vertexBuffer, texCoordBuffer);

			// レンダリング
			texture.bind();
			texture.attachTexture(0);

			// The last horizontal pass writes into the input texture, which has not been read
			// since pass 1.
			gaussShader.renderDistanceBlur(8.0f, blurSize, texelWidth, 0,
					fboB.getTexture(0),
					vertexBuffer, texCoordBuffer);
		}
	}

	/**
	 * パラメータを設定して描画する
	 */
	public void setParams(CurveLutBuffer texture, float radiusA, float radiusB, float radiusC, float amount) {
		// The values stay set, so later direct calls to render reuse them.
		this.radiusA = radiusA;
		this.radiusB = radiusB;
		this.radiusC = radiusC;
		this.amount = amount;

		// 描画
		render(texture);
	}

	@Override
	public void release() {
		// Frees only the two offscreen buffers; the shaders came from ShaderManager and are left
		// alone.
		prepared = false;

		fboA.release();
		fboB.release();
	}
}
