/*
 * Draws cross-shaped sparkle overlays at selected highlight points and runs one of three
 * multi-pass OpenGL styles, chosen by frameIndex. setPoints must be called before setupRenderer.
 * setupRenderer stores the context and then calls loadTextures, which is the only place the points
 * are thinned by selectSparkles and painted into cross textures by createCrossBitmap.
 * onSurfaceChanged sizes two ping-pong targets and builds three 256x1 tone-curve tables. Each
 * style then reads renderTarget's texture 0, alternates between framebufferA and framebufferB, and
 * writes its final pass back into renderTarget.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.HighlightPoint;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AltCurveFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlendPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ForwardFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SaturationFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterC;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.BitmapUtils;

/**
 * Twinkle filter: draws cross sparkles at the given highlight points in one of three styles.
 *
 */
public class TwinkleFilter extends FilterRenderer {

	/**
	 * A and B are view-sized ping-pong targets. C, D and E are 256x1 curve tables that are passed
	 * to the blur pass and are never drawn into.
	 */
	private final CurveLutBuffer framebufferA = new CurveLutBuffer();
	private final CurveLutBuffer framebufferB = new CurveLutBuffer();
	private final CurveLutBuffer framebufferC = new CurveLutBuffer();
	private final CurveLutBuffer framebufferD = new CurveLutBuffer();
	private final CurveLutBuffer framebufferE = new CurveLutBuffer();

	/**
	 * Slot 0 is the light cross overlay for style one; 1 to 3 serve style two; 4 to 7 serve style
	 * three. Slots 0 and 1 stay zero when no sparkle points are selected.
	 */
	private final int[] filterTextures = new int[8];

	/** The glow pass. */
	private AltCurveFilter glowPass;
	/**
	 * Every pass object is fetched from the shared ShaderManager in setupRenderer, so all of them
	 * stay null until that call.
	 */
	private BlurPass blurPass;
	private BlendPass blendPass;
	private SingleInputFilter mixPass;
	private ForwardFilter lutPass;
	private TwoInputFilterB starPass;
	private TwoInputFilterC softPass;
	private AlphaBlendFilterA gradientPass;
	private SaturationFilter outputPass;

	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	/**
	 * Rebuilt on every render from the inherited blendMode. It is the third buffer for every
	 * two-input pass.
	 */
	private FloatBuffer gridBuffer;

	/**
	 * Converts the 0 to 255 control points below into the 0 to 1 range; for example, (72, 88)
	 * becomes about (0.282, 0.345).
	 */
	private final float unitScale = 1.0f / 255.0f;

	/**
	 * framebufferC uses only this curve. framebufferD uses curveR, curveG, curveB and curveLinear.
	 * framebufferE uses curveShadow, curveMid, curveHighlight and curveSoft.
	 */
	private final PointF[] curveRgb = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(72.0f * unitScale, 88.0f * unitScale),
			new PointF(214.0f * unitScale, 215.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveR = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(36.0f * unitScale, 53.0f * unitScale),
			new PointF(129.0f * unitScale, 159.0f * unitScale),
			new PointF(218.0f * unitScale, 232.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveG = new PointF[] {
			new PointF(0.0f * unitScale, 27.0f * unitScale),
			new PointF(206.0f * unitScale, 217.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveB = new PointF[] {
			new PointF(22.0f * unitScale, 0.0f * unitScale),
			new PointF(196.0f * unitScale, 192.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveLinear = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveShadow = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(23.0f * unitScale, 40.0f * unitScale),
			new PointF(209.0f * unitScale, 236.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveMid = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(51.0f * unitScale, 90.0f * unitScale),
			new PointF(200.0f * unitScale, 205.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveHighlight = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(156.0f * unitScale, 151.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	private final PointF[] curveSoft = new PointF[] {
			new PointF(0.0f * unitScale, 0.0f * unitScale),
			new PointF(55.0f * unitScale, 13.0f * unitScale),
			new PointF(204.0f * unitScale, 205.0f * unitScale),
			new PointF(255.0f * unitScale, 255.0f * unitScale) };

	/**
	 * Set in setupRenderer before loadTextures runs. createCrossBitmap and the FilterManager level
	 * lookups both depend on it.
	 */
	private Context context;

	private int viewWidth;

	private int viewHeight;

	/**
	 * Held by reference, and read only by selectSparkles. A new list therefore affects the
	 * textures only when loadTextures runs again.
	 */
	private ArrayList<HighlightPoint> points;

	/**
	 * Gates the Logger output in createCrossBitmap and selectSparkles.
	 */
	private boolean debugEnabled = false;

	/**
	 * Instantiates a new twinkle filter.
	 */
	public TwinkleFilter() {
	}

	/**
	 * 選択された点に十字の画像を描画し、テクスチャを作成する.
	 *
	 * @param context コンテキスト
	 * @param resId 十字画像のリソース ID
	 * @param points 描画する点群
	 * @param width 幅
	 * @param height 高さ
	 * @return テクスチャ ID
	 */
	private int createCrossBitmap(Context context, int resId, ArrayList<HighlightPoint> points,
			int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Bitmap cross = BitmapUtils.decodeResource(context.getResources(), resId);
		// Half the cross size, used to centre the cross on each point. With a 64x64 cross and a
		// point at (100, 50), the cross is drawn with its top-left corner at (68, 18).
		int w = cross.getWidth() / 2;
		int h = cross.getHeight() / 2;

		if (debugEnabled) {
			Logger.debug("Twinkle", "crossResId=%d %dx%d cross=%dx%d",
					resId, width, height, cross.getWidth(), cross.getHeight());
		}

		Paint paint = new Paint();

		for (HighlightPoint p : points) {
			// Each cross takes its point's alpha. The same Paint is reused for every point, so
			// each draw overrides the previous alpha.
			paint.setAlpha(p.getAlpha());

			canvas.drawBitmap(cross, p.x - w, p.y - h, paint);
		}

		// The decoded cross is needed only to compose the overlay, so it is recycled before the
		// composed bitmap goes to GL.
		cross.recycle();

		// Load texture into GL
		return GlTextureHelper.loadTexture(bitmap, true);
	}

	/**
	 * 描画タイプに応じて点群を間引き、使用する点群を選択する.
	 *
	 * @param renderType レンダリングタイプ
	 * @return 選択された点群。該当する点がない場合は null
	 */
	private ArrayList<HighlightPoint> selectSparkles(int renderType) {
		// Stays null when no points are set or none survive filtering; callers then skip creating
		// cross textures.
		ArrayList<HighlightPoint> result = null;

		// 点群は抽出されました.
		if (points != null) {
			ArrayList<HighlightPoint> newPoints = new ArrayList<HighlightPoint>();
			// The defaults are used for any renderType other than 1, 2 or 3. interval keeps one
			// point in every interval points. Only points whose level is at least underValue
			// survive.
			int interval = 10;
			int underValue = 3;

			switch (renderType) {
				case 1:
					interval = 30;
					if (points.size() > 5000) {
						// The scaling uses the size of the whole list, not the filtered one. With
						// 6000 points this gives (6000 / 500) * 3 = 36. Because of the size check,
						// interval is never below 30 in this case.
						interval = (int)((points.size() / 500.0f) * 3);
					}
					break;

				case 2:
					if (points.size() > 5000) {
						// With 6000 points this gives 12. Because of the size check, the result is
						// at least 10, so the modulo below never divides by zero.
						interval = (int)(points.size() / 500.0f);
					}
					break;

				case 3:
					// Level 0 is the threshold here, so the filter keeps any point whose level is
					// 0 or more.
					underValue = 0;
					if (points.size() > 5000) {
						interval = (int)(points.size() / 500.0f);
					}
					break;
			}

			// 基準値以上のポイントのみ残す.
			for (int i = 0; i < points.size(); i++) {
				HighlightPoint p = points.get(i);

				if (p.level >= underValue) {
					newPoints.add(p);
				}
			}

			// 必要な数にリストをトリミングします.
			for (int i = newPoints.size() - 1; i >= 0; i--) {
				if (i % interval != 0) {
					newPoints.remove(i);
				}
			}

			if (debugEnabled) {
				Logger.debug("Twinkle",
						"renderType=%d underValue=%d interval=%d CrossPoints=%d points=%d",
						renderType, underValue, interval, points.size(), newPoints.size());
			}

			// An empty result becomes null, so callers test a single case.
			result = newPoints.isEmpty() ? null : newPoints;
		}

		return result;
	}

	/**
	 * 十字の光を重ねる.
	 *
	 * @param renderTarget 描画ターゲット
	 */
	private void renderStyleOne(CurveLutBuffer renderTarget) {
		FilterManager filterManager = FilterManager.getInstance();
		int levelMax = filterManager.getLevelMax(context);
		float levelMid = filterManager.getLevelMid(context);
		int LevelMin = filterManager.getLevelMin(context);
		// The three values from FilterManager are replaced whenever the minimum is not below the
		// maximum. For example, min 200 and max 200 become 22, 2.37 and 209. The mid value is not
		// checked on its own.
		if(LevelMin == levelMax || LevelMin > levelMax) {
			levelMax = 209;
			levelMid = 2.37f;
			LevelMin = 22;
		}

		framebufferA.bind().attachTexture(0);
		glowPass.renderCurves(LevelMin, levelMid, levelMax, 0.0f, 1.0f,
				renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

		// Slot 0 is zero when no sparkle points were selected. In that case the blurred image is
		// copied to the target by mixPass instead of being blended with the cross overlay.
		if (filterTextures[0] == 0) {
			// ぼかし処理の実行
			framebufferB.bind().attachTexture(0);
			// Blurs the glow output in A into B, with the single-curve table in framebufferC as
			// the second input.
			blurPass.renderTextures(framebufferA.getTexture(0),
					framebufferC.getTexture(0), vertexBuffer, texCoordBuffer);

			// ミックス処理
			renderTarget.bind().attachTexture(0);
			mixPass.drawWithInput(framebufferB.getTexture(0), vertexBuffer, texCoordBuffer);
		} else {
			// ぼかし処理の実行
			framebufferB.bind().attachTexture(0);
			blurPass.renderTextures(framebufferA.getTexture(0),
					framebufferC.getTexture(0), vertexBuffer, texCoordBuffer);

			// 点灯画像とブレンド処理
			renderTarget.bind().attachTexture(0);
			blendPass.renderTextures(
					framebufferB.getTexture(0),
					filterTextures[0],
					vertexBuffer,
					texCoordBuffer,
					gridBuffer);
		}
	}

	/**
	 * Light Pinkを重ねる.
	 *
	 * @param renderTarget 描画ターゲット
	 */
	private void renderStyleTwo(CurveLutBuffer renderTarget) {
		FilterManager filterManager = FilterManager.getInstance();
		int levelMax = filterManager.getLevelMax(context);
		float levelMid = filterManager.getLevelMid(context);
		int LevelMin = filterManager.getLevelMin(context);
		if(LevelMin == levelMax || LevelMin > levelMax) {
			levelMax = 209;
			levelMid = 2.37f;
			LevelMin = 22;
		}

		framebufferA.bind().attachTexture(0);
		glowPass.renderCurves(LevelMin, levelMid, levelMax, 0.0f, 1.0f,
				renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

		// ブレンド処理
		framebufferB.bind().attachTexture(0);
		// Blends the glow output with the pink cross overlay from slot 1. The result then passes
		// through two lutPass steps, one after the blur, and the four-curve table in framebufferD
		// is the blur's second input.
		blendPass.renderTextures(
				framebufferA.getTexture(0),
				filterTextures[1],
				vertexBuffer,
				texCoordBuffer,
				gridBuffer);

		// 色補正
		framebufferA.bind().attachTexture(0);
		lutPass.renderPass(framebufferB.getTexture(0),
				filterTextures[2], vertexBuffer, texCoordBuffer, gridBuffer);

		// ぼかし処理の実行
		framebufferB.bind().attachTexture(0);
		blurPass.renderTextures(framebufferA.getTexture(0),
				framebufferD.getTexture(0), vertexBuffer, texCoordBuffer);

		// 色補正処理
		renderTarget.bind().attachTexture(0);
		lutPass.renderPass(framebufferB.getTexture(0),
				filterTextures[3], vertexBuffer, texCoordBuffer, gridBuffer);
	}

	/**
	 * Gold Cross
	 *
	 * @param renderTarget 描画ターゲット
	 */
	private void renderStyleThree(CurveLutBuffer renderTarget) {
		FilterManager filterManager = FilterManager.getInstance();
		int levelMax = filterManager.getLevelMax(context);
		float levelMid = filterManager.getLevelMid(context);
		int LevelMin = filterManager.getLevelMin(context);
		if(LevelMin == levelMax || LevelMin > levelMax) {
			levelMax = 209;
			levelMid = 2.37f;
			LevelMin = 22;
		}

		framebufferA.bind().attachTexture(0);
		glowPass.renderCurves(LevelMin, levelMid, levelMax, 0.0f, 1.0f,
				renderTarget.getTexture(0), vertexBuffer, texCoordBuffer);

		// ブレンド処理1
		framebufferB.bind().attachTexture(0);
		// The four blend steps alternate B, A, B and A. They consume slots 4, 5, 6 and 7 in that
		// order, so that the blur can read A and write B.
		starPass.drawWithTwoInputs(
				framebufferA.getTexture(0),
				filterTextures[4],
				vertexBuffer,
				texCoordBuffer,
				gridBuffer);

		// ブレンド処理1
		framebufferA.bind().attachTexture(0);
		softPass.drawWithTwoInputs(
				framebufferB.getTexture(0),
				filterTextures[5],
				vertexBuffer,
				texCoordBuffer,
				gridBuffer);

		// ブレンド処理1
		framebufferB.bind().attachTexture(0);
		// Slot 6 holds the flat colour bitmap made in loadTextures. It is blended at a fixed 0.5.
		gradientPass.drawWithAlpha(
				0.5f,
				framebufferA.getTexture(0),
				filterTextures[6],
				vertexBuffer,
				texCoordBuffer,
				gridBuffer);

		// ブレンド処理
		framebufferA.bind().attachTexture(0);
		blendPass.renderTextures(
				framebufferB.getTexture(0),
				filterTextures[7],
				vertexBuffer,
				texCoordBuffer,
				gridBuffer);

		// ぼかし処理の実行
		framebufferB.bind().attachTexture(0);
		// The blur's second input is the four-curve table in framebufferE. Its output in B feeds
		// the final saturation pass at a fixed 1.5.
		blurPass.renderTextures(framebufferA.getTexture(0),
				framebufferE.getTexture(0), vertexBuffer, texCoordBuffer);

		// 彩度を調整して描画
		renderTarget.bind().attachTexture(0);
		outputPass.drawWithSaturation(1.5f, framebufferB.getTexture(0),
				vertexBuffer, texCoordBuffer);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		viewWidth = width;
		viewHeight = height;

		// Initialize the render targets
		framebufferA.initBuffers(viewWidth, viewHeight, 1, false, false);
		framebufferB.initBuffers(viewWidth, viewHeight, 1, false, false);

		// Tone curve lookup tables (256x1)
		framebufferC.initWithCurves(256, 1, 1, false, false, curveRgb, null, null, null);
		framebufferD.initWithCurves(256, 1, 1, false, false, curveR, curveG,
				curveB, curveLinear);
		framebufferE.initWithCurves(256, 1, 1, false, false, curveShadow, curveMid,
				curveHighlight, curveSoft);
	}

	@Override
	protected void loadTextures(Context context) {
		// The overlays are built square, at the screen width on both sides, before any surface
		// size is known. Each cross is drawn at its point's raw coordinates on that square.
		viewWidth = CameranApp.screenWidth;
		viewHeight = viewWidth;
		ArrayList<HighlightPoint> crossPoints = selectSparkles(1);
		// With no selected points no cross texture is made, so slots 0 and 1 stay zero.
		if (crossPoints != null)	{
			// Both overlays are built from the same selected points with different cross images.
			// They use this.context, which setupRenderer sets before calling this method.
			filterTextures[0] = createCrossBitmap(this.context, R.drawable.cross_filter_light, crossPoints, viewWidth, viewHeight);
			filterTextures[1] = createCrossBitmap(this.context, R.drawable.twinklepink_t_xross_pink, crossPoints, viewWidth, viewHeight);
		}
		filterTextures[2] = GlTextureHelper.loadTexture(context,
				R.drawable.twinklepink_filter01);
		filterTextures[3] = GlTextureHelper.loadTexture(context,
				R.drawable.twinklepink_filter02);
		filterTextures[4] = GlTextureHelper.loadTexture(context,
				R.drawable.gold_filter01);
		filterTextures[5] = GlTextureHelper.loadTexture(context,
				R.drawable.gold_filter02);

		// A solid bitmap filled with rgb(255, 191, 0) at overlay size. Anti-aliasing and bitmap
		// filtering are turned off, so the fill is a single flat colour.
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setColor(Color.rgb(255, 191, 0));
		canvas.drawPaint(paint);
		filterTextures[6] = GlTextureHelper.loadTexture(bitmap);

		filterTextures[7] = GlTextureHelper.loadTexture(context,
				R.drawable.gold_filter_light);
	}

	@Override
	public void setupRenderer(Context context, ShaderManager shaderManager, boolean prepared) {
		// The context is stored before loadTextures runs because createCrossBitmap reads the field
		// and not the parameter.
		this.context = context;
		this.prepared = prepared;

		// Initialize our shader programs
		glowPass = (AltCurveFilter)shaderManager.getShader(AltCurveFilter.class.getName());
		blurPass = (BlurPass)shaderManager.getShader(BlurPass.class.getName());
		blendPass = (BlendPass)shaderManager.getShader(BlendPass.class.getName());
		mixPass = (SingleInputFilter)shaderManager.getShader(SingleInputFilter.class.getName());
		lutPass = (ForwardFilter)shaderManager.getShader(ForwardFilter.class.getName());
		starPass = (TwoInputFilterB)shaderManager.getShader(TwoInputFilterB.class.getName());
		softPass = (TwoInputFilterC)shaderManager.getShader(TwoInputFilterC.class.getName());
		gradientPass = (AlphaBlendFilterA)shaderManager.getShader(AlphaBlendFilterA.class.getName());
		outputPass = (SaturationFilter)shaderManager.getShader(SaturationFilter.class.getName());
		glowPass.configure();
		blurPass.configure();
		blendPass.configure();
		mixPass.configure();
		lutPass.configure();
		starPass.configure();
		softPass.configure();
		gradientPass.configure();
		outputPass.configure();
		loadTextures(context);
	}

	/**
	 * 点群をセット.
	 *
	 * @param points the new points
	 */
	public void setPoints(ArrayList<HighlightPoint> points) {
		this.points = points;
	}

	@Override
	public void render(CurveLutBuffer renderTarget) {
		vertexBuffer = GlTextureHelper.getFullBuffer();
		texCoordBuffer = GlTextureHelper.getBuffer(1);
		gridBuffer = GlTextureHelper.getRotatedBuffer(blendMode);

		// frameIndex 1 and 2 select the first two styles, and every other value, 0 included, falls
		// through to the third.
		if (frameIndex == 1) {
			renderStyleOne(renderTarget);
		} else if (frameIndex == 2) {
			renderStyleTwo(renderTarget);
		} else {
			renderStyleThree(renderTarget);
		}
	}

	@Override
	public void release() {
		prepared = false;
		framebufferA.release();
		framebufferB.release();
		framebufferC.release();
		framebufferD.release();
		framebufferE.release();

		// Deletes all eight slots. glDeleteTextures ignores zero names, so slots 0 and 1 are
		// harmless when no points were selected.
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
