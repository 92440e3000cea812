/*
 * Composites one of four frame images onto a texture. The input and the chosen frame are blended
 * into an offscreen buffer, and that buffer is then copied back into the input texture, because
 * the input cannot be both read and written in one pass. setupRenderer must run first to fetch the
 * shaders and quad buffers and to load the frame textures. onSurfaceChanged sizes the buffer.
 * drawFrame sets the 1-based frame number and renders.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

/**
 * 額縁エフェクト
 * 
 */
public class FrameOverlayFilter extends FilterRenderer {
	/** 書き込み用 */
	private final CurveLutBuffer frameBuffer = new CurveLutBuffer();
	/** フレーム追加シェーダー */
	private SingleInputFilter overlayShader;
	/** ブレンドシェーダー */
	private TwoInputFilterB blendShader;
	/** フレーム画像 */
	private final int[] frameTextures = new int[4];

	/**
	 * Shared quad buffers; the same texture coordinates serve both inputs of the blend.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	/** フレームの種類 */
	private int frameIndex2 = 0;

	public FrameOverlayFilter() {
		frameCount = 1;
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		// フレームバッファの初期化
		frameBuffer.initBuffers(width, height, 1, false, false);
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
		// Slot k holds the frame numbered k+1, matching the 1-based numbers that drawFrame
		// accepts.
		frameTextures[0] = GlTextureHelper.loadTexture(context, R.drawable.frame1);
		frameTextures[1] = GlTextureHelper.loadTexture(context, R.drawable.frame2);
		frameTextures[2] = GlTextureHelper.loadTexture(context, R.drawable.frame3);
		frameTextures[3] = GlTextureHelper.loadTexture(context, R.drawable.frame4);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean thumbnail) {
		this.enabled = thumbnail;

		// シェーダーの取得
		overlayShader = (SingleInputFilter) shaderManager.getShader(SingleInputFilter.class.getName());
		blendShader = (TwoInputFilterB) shaderManager.getShader(TwoInputFilterB.class.getName());

		overlayShader.configure();
		blendShader.configure();

		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);

		// リソースの読み込み
		loadTextures(context);
	}

	@Override
	public void render(CurveLutBuffer texture) {
		// 額縁の合成
		frameBuffer.bind();
		frameBuffer.attachTexture(0);

		// Subtracting 1 maps frame numbers 1 to 4 onto slots 0 to 3, so frame 3 reads
		// frameTextures[2]; the initial value 0 is not a valid number, so render must follow a
		// drawFrame call with 1 to 4.
		blendShader.drawWithTwoInputs(texture.getTexture(0), frameTextures[frameIndex2 - 1],
				vertexBuffer, texCoordBuffer, texCoordBuffer);

		// レンダリング
		texture.bind();
		texture.attachTexture(0);

		// Copies the composited buffer back into the input texture unchanged.
		overlayShader.drawWithInput(frameBuffer.getTexture(0),
				vertexBuffer, texCoordBuffer);
	}

	/**
	 * フレームを描画する
	 * 
	 * @param frameNo
	 *            フレーム画像の番号(1-4)
	 */
	public void drawFrame(CurveLutBuffer texture, int frameNo) {
		this.frameIndex2 = frameNo;

		render(texture);
	}

	@Override
	public void release() {
		prepared = false;

		frameBuffer.release();
		// Deletes all four loaded frame textures together with the offscreen buffer.
		GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
	}
}
