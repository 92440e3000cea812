/*
 * An ImageView that pans by one-finger drag, zooms by two-finger pinch and steps through zoom
 * levels on two quick taps, all by editing one Matrix that is applied with setImageMatrix.
 * onTouchEvent changes the matrix and records the last drag delta as a speed. A Handler loop
 * started by startInertia calls redraw every mInterval ms, which keeps moving the image by that
 * decaying speed while no finger is down. Each change passes through correctPosition, which clamps
 * the scale to the min/max range and the translation to the view or fitted-image bounds. onMeasure
 * computes a fit scale for the bitmap given to setImageBitmap, stores it as the first double-tap
 * level and records the fitted size that correctPosition measures against.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.R;

/**
 * 拡張ImageView<br />
 * スクロールとピンチインをサポートする
 */
@TargetApi(4)
public class ExtendableImageView extends ImageView {

	private static final float DEFAULT_MAX_SCALE_RATIO = 5f;

	private static final float DEFAULT_MIN_SCALE_RATIO = 1f;

	private static final int DEFAULT_INTERVAL = 20;

	private static final float DEFAULT_DECREASE_RATIO = 0.8f;

	/**
	 * Strips the pointer index that getAction() carries in its upper bits on multi-touch events,
	 * leaving the bare action code.
	 */
	public static final int ACTION_MASK = 0xFF;

	/**
	 * Same value as MotionEvent's pointer-down action: a second finger has landed.
	 */
	public static final int ACTION_POINTER_DOWN = 5;

	public static final int ACTION_POINTER_UP = 6;

	/**
	 * Handler
	 */
	private Handler mHandler = null;

	/**
	 * マトリックス
	 */
	private final Matrix mMatrix = new Matrix();

	/**
	 * 中点
	 */
	private final PointF mMiddlePoint = new PointF();

	/**
	 * 拡大縮小倍率
	 */
	private float mCurrentRatio = 1.0f;

	/**
	 * 前回タッチ座標
	 */
	private final PointF mPreviousPoint = new PointF();

	/**
	 * 移動スピード
	 */
	private PointF mSpeed = new PointF();

	/**
	 * Kept so onMeasure can read the bitmap's size when computing the fit scale.
	 */
	private Bitmap mBitmap;

	/**
	 * 慣性移動の減衰
	 */
	private float mDecreaseRatio = DEFAULT_DECREASE_RATIO;

	/**
	 * 前回の２点間距離
	 */
	private float mPreviousDist;

	/**
	 * 移動スピードに従って移動する間隔[ms]
	 */
	private int mInterval = DEFAULT_INTERVAL;

	/**
	 * 最小スケール
	 */
	private float mMinScaleRatio = DEFAULT_MIN_SCALE_RATIO;

	/**
	 * 最大スケール
	 */
	private float mMaxScaleRatio = DEFAULT_MAX_SCALE_RATIO;

	/**
	 * なにもタッチしていない状態
	 */
	private static final int MODE_NONE = 0;

	/**
	 * シングルタッチ状態
	 */
	private static final int MODE_ONE_POINT = 1;

	/**
	 * ダブルタッチ状態
	 */
	private static final int MODE_TWO_POINT = 2;

	/**
	 * モード
	 */
	private int mMode = MODE_NONE;

	/**
	 * Index of the current double-tap zoom level; wraps back to 0 after the last entry.
	 */
	private int mDoubleTapScaleIndex = 0;

	/**
	 * onMeasure overwrites entry 0 with the fit scale, and correctPosition treats entry 0 as the
	 * fitted scale at which the image is pinned to the origin.
	 */
	private float[] mDoubleTapScales = new float[] { 1.0f, 2.0f, 3.0f };

	/**
	 * Reset to 0 after a double tap, so a third quick tap is taken as a new first tap and not as
	 * another zoom step.
	 */
	private long mPreviousTapDownTime = 0L;

	/**
	 * Longest gap in ms between two ACTION_DOWNs that still counts as a double tap.
	 */
	private long mDoubleTapInterval = 250L;

	/**
	 * Bitmap width at the fit scale, set by onMeasure; while it is 0, correctPosition uses the
	 * view's own width instead.
	 */
	private int mScreenWidth = 0;

	private int mScreenHeight = 0;

	/**
	 * Found by reflection above DONUT; when null, getEventX falls back to the first pointer.
	 */
	private Method getXMethod;

	private Method getYMethod;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ExtendableImageView(Context context) {
		super(context);
		initView(null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ExtendableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(attrs);
	}

	public ExtendableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {

		// The ImageView only applies setImageMatrix when the scale type is MATRIX.
		setScaleType(ScaleType.MATRIX);

		if (attrs != null) {
			TypedArray array = null;
			try {
				array = getContext().obtainStyledAttributes(attrs, R.styleable.ExtendableImageView);
				// Each value comes from the styleable if present, otherwise from a same-named
				// attribute with no namespace, otherwise from the default.
				if (array.hasValue(0)) {
					mInterval = array.getInt(0, DEFAULT_INTERVAL);
				} else {
					mInterval = attrs.getAttributeIntValue(null, "interval", DEFAULT_INTERVAL);
				}
				if (array.hasValue(1)) {
					mDecreaseRatio = array.getFloat(1, DEFAULT_DECREASE_RATIO);
				} else {
					mDecreaseRatio = attrs.getAttributeFloatValue(null, "decreaseRatio", DEFAULT_DECREASE_RATIO);
				}
				if (array.hasValue(2)) {
					mMinScaleRatio = array.getFloat(2, DEFAULT_MIN_SCALE_RATIO);
				} else {
					mMinScaleRatio = attrs.getAttributeFloatValue(null, "minScaleRatio", DEFAULT_MIN_SCALE_RATIO);
				}
				if (array.hasValue(3)) {
					mMaxScaleRatio = array.getFloat(3, DEFAULT_MAX_SCALE_RATIO);
				} else {
					mMaxScaleRatio = attrs.getAttributeFloatValue(null, "maxScaleRatio", DEFAULT_MAX_SCALE_RATIO);
				}
			} finally {
				if (array != null) {
					array.recycle();
				}
			}
		}

		// The inertia loop starts as soon as the view is built, before it becomes visible.
		startInertia();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			try {
				// Looked up reflectively so the class still loads on API 4, which has no indexed
				// getX; a failed lookup becomes an IllegalStateException.
				getXMethod = MotionEvent.class.getMethod("getX", int.class);
				getYMethod = MotionEvent.class.getMethod("getY", int.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Does nothing while mHandler is set. Nulling mHandler stops the Runnable at its next run,
	 * because it checks the field both before redrawing and before reposting itself.
	 */
	private void startInertia() {
		if (mHandler == null) {
			// 慣性移動実行
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mHandler != null) {
						redraw();
						if (mHandler != null) {
							mHandler.postDelayed(this, mInterval);
						}
					}
				}
			};

			mHandler = new Handler();
			mHandler.postDelayed(r, mInterval);
		}
	}

	/**
	 * Returns pointer pos's x via the reflected getX(int); if the method is absent or the call
	 * throws, returns getX(), which is the first pointer's x.
	 */
	private float getEventX(MotionEvent event, int pos) {
		if (getXMethod != null) {
			try {
				return ((Float) getXMethod.invoke(event, pos)).floatValue();
			} catch (Exception e) {
			}
		}
		return event.getX();
	}

	private float getEventY(MotionEvent event, int pos) {
		if (getYMethod != null) {
			try {
				return ((Float) getYMethod.invoke(event, pos)).floatValue();
			} catch (Exception e) {
			}
		}
		return event.getY();
	}

	/**
	 * 指を離したあとの慣性移動を行う<br/>
	 * スピードを求め、減衰させて位置を求める
	 */
	private void redraw() {
		// Runs only with no finger down, so the glide never competes with a drag.
		if (mMode == MODE_NONE) {
			mPreviousPoint.set(mPreviousPoint.x + mSpeed.x, mPreviousPoint.y + mSpeed.y);
			// TODO 1に補正
			mSpeed.set(mSpeed.x * mDecreaseRatio, mSpeed.y * mDecreaseRatio);
			// The speed shrinks before it is applied. With ratio 0.8, a speed of 10 moves by 8,
			// 6.4, 5.12 and so on; after 11 steps it is about 0.86, snaps to 0 and the glide ends.
			if (-1 < mSpeed.x && mSpeed.x < 1) {
				mSpeed.x = 0f;
			}
			if (-1 < mSpeed.y && mSpeed.y < 1) {
				mSpeed.y = 0f;
			}
			mMatrix.postTranslate(mSpeed.x, mSpeed.y);
			correctPosition();
			setImageMatrix(mMatrix);
		}
	}

	private void correctPosition() {
		final float[] values = new float[9];
		mMatrix.getValues(values);
		// TODO もうちょっとマシな補正方法はないか?
		float tx = values[2];
		float ty = values[5];
		// Every scale in this class is uniform, so the x scale stands for both axes.
		float ratio = values[0];

		// スケール値補正
		boolean corrected = false;
		if (ratio < mMinScaleRatio) {
			ratio = mMinScaleRatio;
			corrected = true;
		} else if (ratio > mMaxScaleRatio) {
			ratio = mMaxScaleRatio;
			corrected = true;
		}
		if (corrected) {
			// setScale replaces the whole matrix, dropping any pan; that is why tx and ty are read
			// again afterwards.
			mMatrix.setScale(ratio, ratio, mMiddlePoint.x, mMiddlePoint.y);
			mMatrix.getValues(values);
			tx = values[2];
			ty = values[5];
		}

		final float screenW = mScreenWidth != 0 ? mScreenWidth : getWidth();
		final float screenH = mScreenHeight != 0 ? mScreenHeight : getHeight();

		// 現在の画面サイズ
		// The fitted size already carries the fit scale, so only the scale relative to it applies.
		final float fitScale = mScreenWidth != 0 ? mDoubleTapScales[0] : 1.0f;
		// Example: a 400 px wide bitmap with fit scale 2 has screenW 800; at ratio 4, w = 800 * 4
		// / 2 = 1600, which is 400 * 4.
		final float w = screenW * ratio / fitScale;
		final float h = screenH * ratio / fitScale;

		// 移動量補正
		corrected = false;
		final float ex = tx + w;
		final float ey = ty + h;
		if (Float.compare(ratio, mDoubleTapScales[0]) == 0) {
			// 画面に張り付き
			if (tx != 0) {
				tx = 0;
				corrected = true;
			}
			if (ty != 0) {
				ty = 0;
				corrected = true;
			}
		} else if (ratio < mDoubleTapScales[0]) {
			// 縮小
			// 移動量を調整する
			if (ex > screenW) {
				// Zoomed out: tx is kept in [0, screenW - w], so the image stays fully
				// inside the view.
				tx = screenW - w;
				corrected = true;
			}
			if (tx < 0) {
				tx = 0;
				corrected = true;
			}
			if (ey > screenH) {
				ty = screenH - h;
				corrected = true;
			}
			if (ty < 0) {
				ty = 0;
				corrected = true;
			}
		} else {
			// 拡大
			if (tx > 0) {
				// Zoomed in: tx is held in [screenW - w, 0] so the image always covers the
				// reference width; with screenW 800 and w 1600, tx may range from -800 to 0.
				tx = 0;
				corrected = true;
			} else if (ex < screenW) {
				tx = screenW - w;
				corrected = true;
			}
			if (ty > 0) {
				ty = 0;
				corrected = true;
			} else if (ey < screenH) {
				ty = screenH - h;
				corrected = true;
			}
		}
		// The matrix is written back only when the scale or a bound was corrected.
		if (corrected) {
			values[2] = tx;
			values[5] = ty;
			mMatrix.setValues(values);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 間隔が短すぎる場合は拡大率を上げる
				final long currentTime = System.currentTimeMillis();
				// A second ACTION_DOWN within mDoubleTapInterval ms zooms to the next level
				// instead of starting a drag, and leaves mMode unchanged.
				if (currentTime - mPreviousTapDownTime < mDoubleTapInterval) {
					mPreviousTapDownTime = 0L;
					mDoubleTapScaleIndex++;
					// Past the last level the index wraps to 0 and the matrix becomes a plain
					// scale at entry 0 with no translation, which is the fitted view.
					if (mDoubleTapScaleIndex >= mDoubleTapScales.length) {
						// 表示スケールを戻す
						mDoubleTapScaleIndex = 0;
						// 移動量をリセットしてから拡大率を設定する
						float[] values = new float[9];
						mMatrix.getValues(values);
						values[2] = 0;
						values[5] = 0;
						mMatrix.setValues(values);
						final float scale = mDoubleTapScales[mDoubleTapScaleIndex];
						mMatrix.setScale(scale, scale);
						break;
					}

					final float scale = mDoubleTapScales[mDoubleTapScaleIndex];
					// setScale replaces the matrix, so any pan is dropped and the zoom is centred
					// on the tap point.
					mMatrix.setScale(scale, scale, event.getX(), event.getY());
					break;
				}
				mPreviousTapDownTime = currentTime;
				// Clearing the speed stops any glide still running when a finger lands.
				mSpeed.set(0f, 0f);
				mPreviousPoint.set(event.getX(), event.getY());
				mMode = MODE_ONE_POINT;
				break;
			case MotionEvent.ACTION_UP:
			case ACTION_POINTER_UP:
				// Lifting any finger, including one finger of a pinch, ends the gesture; later
				// moves are ignored and redraw glides on with the last speed.
				mMode = MODE_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// 1: 指の移動量、2: 現在指のあたっている位置
				PointF currentPoint;
				// In two-finger mode the tracked point is the fingers' midpoint, so a pinch also
				// pans.
				if (mMode == MODE_ONE_POINT) {
					currentPoint = new PointF(event.getX(), event.getY());
				} else if (mMode == MODE_TWO_POINT) {
					currentPoint = new PointF();
					updateMiddlePoint(currentPoint, event);
				} else {
					// Moves with no gesture active are not consumed and skip the bounds check and
					// matrix update.
					return false;
				}
				final float touchGapX = currentPoint.x - mPreviousPoint.x;
				final float touchGapY = currentPoint.y - mPreviousPoint.y;
				// 動かす
				mMatrix.postTranslate(touchGapX, touchGapY);

				if (mMode == MODE_TWO_POINT) {
					// ２点間の距離を求める
					final float dist = getPointsDist(event);
					updateMiddlePoint(mMiddlePoint, event);
					// The step factor is the new finger distance over the previous one; going from
					// 100 px to 150 px gives 1.5, applied about the current midpoint.
					final float s = dist / mPreviousDist;
					final float tempRatio = mCurrentRatio * s;
					mPreviousDist = dist;
					mCurrentRatio = tempRatio;
					// 拡大縮小処理
					mMatrix.postScale(s, s, mMiddlePoint.x, mMiddlePoint.y);
				}

				// 指を離した後の移動スピードを求める
				mSpeed = new PointF(currentPoint.x - mPreviousPoint.x, currentPoint.y - mPreviousPoint.y);
				// The speed kept for inertia is this move's delta in pixels per event.
				mPreviousPoint.set(currentPoint.x, currentPoint.y);
				break;
			case ACTION_POINTER_DOWN:
				// ２点の距離を求める
				mPreviousDist = getPointsDist(event);
				// A second finger within 10 px of the first does not start a pinch; the drag
				// continues from the first pointer's position.
				if (mPreviousDist > 10f) {
					updateMiddlePoint(mPreviousPoint, event);
					mMode = MODE_TWO_POINT;
				} else {
					mPreviousPoint.set(event.getX(), event.getY());
				}
				break;
		}

		// Each consumed event ends with the bounds check and reapplies the matrix.
		correctPosition();

		setImageMatrix(mMatrix);
		return true;
	}

	/**
	 * ２点間距離を計算する
	 * 
	 * @param event
	 * @return
	 */
	private float getPointsDist(MotionEvent event) {
		// Reads pointers 0 and 1; callers use it only on two-finger events.
		final float x = getEventX(event, 0) - getEventX(event, 1);
		final float y = getEventY(event, 0) - getEventY(event, 1);
		return (float) FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * ２点の中点を計算する
	 * 
	 * @param result
	 * @param event
	 */
	private void updateMiddlePoint(PointF result, MotionEvent event) {
		final float x = getEventX(event, 0) + getEventX(event, 1);
		final float y = getEventY(event, 0) + getEventY(event, 1);
		result.set(x / 2f, y / 2f);
	}

	/**
	 * The array is stored as given, so onMeasure's write to entry 0 also changes the caller's
	 * array.
	 */
	public void setDoubleTapScales(float[] doubleTapScales) {
		mDoubleTapScales = doubleTapScales;
	}

	public void setDoubleTapInterval(long doubleTapInterval) {
		this.mDoubleTapInterval = doubleTapInterval;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hiding the window nulls mHandler, which stops the inertia loop; showing it again starts
		// a new loop.
		if (visibility == VISIBLE) {
			startInertia();
		} else {
			mHandler = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	private void dispose() {
		mHandler = null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mBitmap != null) {
			final int height = getMeasuredHeight();
			final int width = getMeasuredWidth();
			final int bmWidth = mBitmap.getWidth();
			final int bmHeight = mBitmap.getHeight();

			// The fit scale is the smaller of the two axis ratios, so the whole bitmap fits. For a
			// 1080x1920 view and a 540x1200 bitmap it is min(2.0, 1.6) = 1.6. If only one side
			// measures over 1 px, that side alone decides.
			if (bmWidth > 0 && bmHeight > 0) {
				float scale = -1;
				if (width > 1 && height > 1) {
					final float scaleW = width / (float) bmWidth;
					final float scaleH = height / (float) bmHeight;
					scale = scaleW < scaleH ? scaleW : scaleH;
				} else {
					if (width > 1) {
						scale = width / (float) bmWidth;
					} else {
						if (height > 1) {
							scale = height / (float) bmHeight;
						}
					}
				}
				if (scale > 0) {
					// The min or max bound widens to include the fit scale, so correctPosition
					// never clamps the fitted view away.
					if (scale < mMinScaleRatio) {
						mMinScaleRatio = scale;
					} else {
						if (scale > mMaxScaleRatio) {
							mMaxScaleRatio = scale;
						}
					}
					if (mDoubleTapScales.length > 0) {
						mDoubleTapScales[0] = scale;
					}
					mScreenWidth = (int) (mBitmap.getWidth() * scale);
					mScreenHeight = (int) (mBitmap.getHeight() * scale);
					// Every measure pass resets the matrix to the fit scale, dropping any pan and
					// zoom.
					mMatrix.setScale(scale, scale);
					setImageMatrix(mMatrix);
				}
			}
		}
	}

}
