/*
 * Gives an image a green treatment in three passes. A levels adjustment of the input goes into
 * fboA, fboA is blended with the first green image into fboB, and ContrastEffect combines fboB
 * with the second image back into the input texture. setupRenderer must run first to configure the
 * shaders and load both images. onSurfaceChanged must run first to size the two buffers.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * GREEN
 * 
 */
public class GreenFilter extends FilterRenderer {
	/** フィルター画像 */
	private final int[] greenTextures = new int[2];
	/** 書き込み用 */
	private final CurveLutBuffer fboA = new CurveLutBuffer();
	/** 書き込み用 */
	private final CurveLutBuffer fboB = new CurveLutBuffer();
	/** レベル補正 */
	private LevelsFilter curveShader;
	/** ブレンドシェーダー */
	private TwoInputFilterB blendShader;
	/** LUTテクスチャシェーダー */
	private ContrastEffect lutShader;

	/**
	 * Rebuilt at the start of every render, not in setupRenderer.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	/**
	 * Coordinates for the overlay images, chosen from the inherited frameIndex.
	 */
	private FloatBuffer lutBuffer;

	public GreenFilter() {
		frameCount = 1;
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// フレームバッファの初期化
		fboA.initBuffers(width, height, 1, false, false);
		fboB.initBuffers(width, height, 1, false, false);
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
		// Slot 0 is blended in the second pass and slot 1 is used in the third.
		greenTextures[0] = GlTextureHelper.loadTexture(context, R.drawable.green_filter01);
		greenTextures[1] = GlTextureHelper.loadTexture(context, R.drawable.green_filter02);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean thumbnail) {
		this.enabled = thumbnail;

		// シェーダーの取得
		curveShader = (LevelsFilter) shaderManager.getShader(LevelsFilter.class.getName());
		curveShader.configure();
		blendShader = (TwoInputFilterB) shaderManager.getShader(TwoInputFilterB.class.getName());
		blendShader.configure();
		lutShader = (ContrastEffect) shaderManager.getShader(ContrastEffect.class.getName());
		lutShader.configure();

		// リソースの読み込み
		loadTextures(context);
	}

	@Override
	public void render(CurveLutBuffer texture) {
		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
		// Because this is fetched on each render, a change to frameIndex takes effect on the next
		// frame.
		lutBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

		final int bgId = greenTextures[0];
		final int lutId = greenTextures[1];

		// bind returns the buffer, which lets attachTexture be chained on the same line.
		fboA.bind().attachTexture(0);

		// レベル補正
		curveShader.renderLevels(235, 1.78f, 20, texture.getTexture(0), vertexBuffer, texCoordBuffer);

		fboB.bind().attachTexture(0);

		// 1枚目の画像の合成
		blendShader.drawWithTwoInputs(fboA.getTexture(0),
				bgId, vertexBuffer, texCoordBuffer, lutBuffer);

		texture.bind().attachTexture(0);

		// 2枚目の画像の合成
		lutShader.renderTextures(fboB.getTexture(0), lutId,
				vertexBuffer, texCoordBuffer, lutBuffer);
	}

	@Override
	public void release() {
		prepared = false;

		fboA.release();
		fboB.release();
		// Both green images are deleted along with the two buffers.
		GLES20.glDeleteTextures(greenTextures.length, greenTextures, 0);
	}
}
