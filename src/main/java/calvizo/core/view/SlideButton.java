/*
 * A two-state toggle drawn as a background split at the slider's centre, a slider drawable and
 * optional on and off labels, all set up from layout attributes. Each attribute is looked up first
 * at an index of StyleableIds.SlideButton and then as an attribute without namespace; missing
 * background or slider drawables throw IllegalStateException and missing disabled images become
 * grayscale copies. thumbX holds the slider's left edge, 0 when checked and width minus
 * sliderWidth when not. onTouchEvent drags thumbX and settles the state on release, setChecked
 * starts a Scroller run to the target edge, and draw follows the scroller until it finishes.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.StyleableIds;
import calvizo.core.http.AttributeResolver;
import calvizo.core.http.StringUtils;

/**
 * テキスト対応版スライドボタン。
 * 
 * <p>
 * ビューの幅はそのままでスライダーの幅だけを変更したい場合は、AttributeでsliderWidthを指定する。
 * </p>
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SlideButton extends CompoundButton {

	// ボタンのoff border
	Drawable offBackground;

	// ボタンのon border
	Drawable onBackground;

	// ボタンのoff border(disabled時)
	Drawable disabledOffBackground;

	// ボタンのon border(disabled時)
	Drawable disabledOnBackground;

	// ドラッグボタン
	Drawable slider;

	// ドラッグボタン(押した時に使用する)
	Drawable draggedSlider;

	// ドラッグボタン(disabled時)
	Drawable disabledSlider;

	// ボタンのoff border
	Rect offBackgroundBounds;

	// ボタンのon border
	Rect onBackgroundBounds;

	// ボタンのoff border(disabled時)
	Rect disabledOffBackgroundBounds;

	// ボタンのon border(disabled時)
	Rect disabledOnBackgroundBounds;

	// ドラッグボタン
	Rect sliderBounds;

	// ドラッグボタン(押した時に使用する)
	Rect draggedSliderBounds;

	// ドラッグボタン(disabled時)
	Rect disabledSliderBounds;

	/**
	 * Measured size, refreshed in onMeasure and read by draw, the label positions and the drag
	 * limits.
	 */
	int width;

	int height;

	/**
	 * Left x of the slider in pixels; drags keep it between 0 and width - sliderWidth.
	 */
	int thumbX;

	/**
	 * X of ACTION_DOWN, used to tell a drag of 30 px or more from a tap.
	 */
	float downX;

	// touchイベントX座標
	float touchX = 0;

	// タッチ状態
	int touchState = 0;

	/**
	 * Delay in milliseconds passed to Handler.postDelayed by scheduleAnimation.
	 */
	int interval = 20;

	/**
	 * Non-null while a ticker has been posted; scheduleAnimation posts a new one only when it is
	 * null, and hiding the window clears it.
	 */
	Handler handler;

	/**
	 * Created near the end of initAttributes; setChecked skips all thumb movement until then.
	 */
	Scroller scroller;

	String offText;

	String onText;

	/**
	 * Each label paint is created only when its label text is set; drawLabels draws a label only
	 * when its text is non-null.
	 */
	Paint onTextPaint;

	Paint offTextPaint;

	/**
	 * The checked paints are chosen by drawLabels from which side of the middle the thumb is on.
	 */
	Paint onCheckedTextPaint;

	Paint offCheckedTextPaint;

	Context context;

	// スライダーボタンの幅
	int sliderWidth = 40;

	/**
	 * Half the measured label width, so the label can be centred on a quarter point of the view.
	 */
	int onTextHalfWidth;

	/**
	 * Half of ascent plus descent; ascent is negative and larger, so subtracting this from height
	 * / 2 centres the text vertically. The off label uses it too.
	 */
	int onTextBaseline;

	int offTextHalfWidth;

	// テキストのサイズ
	float textSize = 24;

	// テキストをスライダーの上に描画するかどうか
	boolean drawTextOnTop = true;

	// スライダボタン有効／無効タッチモード
	int touchMode = 1;

	/**
	 * コンストラクタです。
	 * 
	 * @param context
	 *            コンテキスト。
	 * @param attrs
	 *            アトリビュート。
	 */
	public SlideButton(final Context context, final AttributeSet attrs) {
		// No constructor without an AttributeSet is declared.
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public SlideButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * ドローアブルをグレースケールに変換する。
	 * 
	 * @param drawable
	 *            ドローアブル。
	 * @return グレースケールのドローアブル。
	 */
	private Drawable grayscale(final Drawable drawable) {
		// Saturation 0 turns the colour matrix into a grayscale filter.
		final ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		// mutate() keeps the filter from reaching other drawables loaded from the same resource.
		drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawable;
	}

	/**
	 * sliderのDrawableを取得する。
	 * 
	 * @param attrs
	 *            Attribute。
	 * @param r
	 *            Resources
	 * @param a
	 *            TypedArray
	 * @return Drawable。
	 */
	private Drawable getSliderDrawable(final AttributeSet attrs, final Resources r, final TypedArray a) {
		Drawable slider = null;
		// Index 12 of StyleableIds.SlideButton, falling back to a sliderResId attribute without
		// namespace.
		if (a.hasValue(12)) {
			slider = a.getDrawable(12);
		} else {
			final int sliderId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
			if (sliderId != 0) {
				slider = r.getDrawable(sliderId);
			}
		}
		// The slider image is required; construction fails without it.
		if (null == slider) {
			throw new IllegalStateException("sliderResId is not set.");
		}
		return slider;
	}

	/**
	 * アトリビュートを初期化します。
	 * 
	 * @param context
	 *            コンテキスト。
	 * @param attrs
	 *            アトリビュート。
	 */
	private void initAttributes(final Context context, final AttributeSet attrs) {
		this.context = context;
		final Resources r = this.context.getResources();
		// do ... while (false) lets a null AttributeSet break out straight to scheduleAnimation;
		// then no drawable, bound or scroller is set.
		do {
			int textSizeUnit = -1;
			if (null == attrs) {
				break;
			}
			TypedArray a = null;
			try {
				a = this.context.obtainStyledAttributes(attrs, StyleableIds.SlideButton);
				offBackground = getOffBackgroundDrawable(attrs, r, a);
				if (a.hasValue(0)) {
					disabledOffBackground = a.getDrawable(0);
				} else {
					final int disabledOffBackgroundResId = attrs.getAttributeResourceValue(null,
							"disabledOffBackgroundResId", 0);
					if (disabledOffBackgroundResId != 0) {
						disabledOffBackground = r.getDrawable(disabledOffBackgroundResId);
					}
				}
				// disable時のoffBackgroundが設定されていなければoffBackgroundResIdから
				// grayscaleを作成して使う
				if (null == disabledOffBackground) {
					// A second copy is loaded so the grayscale filter does not change
					// offBackground itself.
					disabledOffBackground = grayscale(getOffBackgroundDrawable(attrs, r, a));
				}
				onBackground = getOnBackgroundDrawable(attrs, r, a);
				if (a.hasValue(1)) {
					disabledOnBackground = a.getDrawable(1);
				} else {
					final int disabledOnBackgroundResId = attrs.getAttributeResourceValue(null,
							"disabledOnBackgroundResId", 0);
					if (disabledOnBackgroundResId != 0) {
						disabledOnBackground = r.getDrawable(disabledOnBackgroundResId);
					}
				}
				// disable時のonBackgroundが設定されていなければonBackgroundResIdから
				// grayscaleを作成して使う
				if (null == disabledOnBackground) {
					disabledOnBackground = grayscale(getOnBackgroundDrawable(attrs, r, a));
				}
				slider = getSliderDrawable(attrs, r, a);
				if (a.hasValue(2)) {
					disabledSlider = a.getDrawable(2);
				} else {
					final int disabledSliderResId = attrs.getAttributeResourceValue(null,
							"disabledSliderResId", 0);
					if (disabledSliderResId != 0) {
						disabledSlider = r.getDrawable(disabledSliderResId);
					}
				}
				// disable時のsliderが設定されていなければsliderResIdから
				// grayscaleを作成して使う
				if (null == disabledSlider) {
					disabledSlider = grayscale(getSliderDrawable(attrs, r, a));
				}
				if (a.hasValue(3)) {
					draggedSlider = a.getDrawable(3);
				} else {
					final int draggedSliderResId = attrs.getAttributeResourceValue(null,
							"draggedSliderResId", 0);
					if (draggedSliderResId != 0) {
						draggedSlider = r.getDrawable(draggedSliderResId);
					}
				}
				// With no dragged image the normal slider, and so its bounds object, is used while
				// dragging.
				if (null == draggedSlider) {
					draggedSlider = slider;
				}
				if (a.hasValue(4)) {
					drawTextOnTop = a.getBoolean(4, true);
				} else {
					drawTextOnTop = AttributeResolver.getBooleanAttr(r, attrs, null,
							"drawTextOnTop", true);
				}
				// sliderWidthはdimensionとstringの2つの指定方法を許可する
				if (a.hasValue(13)) {
					sliderWidth = (int) a.getDimension(13, 40f);
				} else {
					final String attr = AttributeResolver.getStringAttr(r, attrs, null, "sliderWidth");
					if (StringUtils.isNotBlank(attr) && (attr.endsWith("dip") || attr.endsWith("dp"))) {
						final String sliderWidthString = attr.replace("dip", "").replace("dp", "");
						sliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								Float.parseFloat(sliderWidthString), r.getDisplayMetrics());
					} else if (StringUtils.isNotBlank(attr)) {
						sliderWidth = Integer.parseInt(attr);
					}
				}
				// スライダボタン有効／無効モード指定
				if (a.hasValue(15)) {
					touchMode = a.getInt(15, 1);
				} else {
					touchMode = AttributeResolver.getIntAttr(r, attrs, null, "touchMode", 1);
					// From the plain attribute only 1, 2 and 3 are kept; anything else becomes 1.
					switch (touchMode) {
					case 1:
					case 2:
					case 3:
						break;
					default:
						touchMode = 1;
						break;
					}
				}
				// getBounds returns the drawable's own Rect, so the edits in draw and drawSlider
				// resize the drawables directly without setBounds.
				disabledOffBackgroundBounds = disabledOffBackground.getBounds();
				disabledOnBackgroundBounds = disabledOnBackground.getBounds();
				disabledSliderBounds = disabledSlider.getBounds();
				draggedSliderBounds = draggedSlider.getBounds();
				offBackgroundBounds = offBackground.getBounds();
				onBackgroundBounds = onBackground.getBounds();
				sliderBounds = slider.getBounds();
				// TextViewと同じ意味の同様の属性
				int offTextColor = -1;
				if (a.hasValue(7)) {
					offTextColor = a.getColor(7, -1);
				} else {
					offTextColor = AttributeResolver.getColorAttr(r, attrs, null, "offTextColor",
							-1);
				}
				int onTextColor = -1;
				if (a.hasValue(10)) {
					onTextColor = a.getColor(10, -1);
				} else {
					onTextColor = AttributeResolver.getColorAttr(r, attrs, null, "onTextColor", -1);
				}
				int onCheckedTextColor = -1;
				if (a.hasValue(11)) {
					onCheckedTextColor = a.getColor(11, -1);
				} else {
					onCheckedTextColor = AttributeResolver.getColorAttr(r, attrs, null, "onCheckedTextColor", -1);
				}
				// TextViewと同じ意味の同様の複数の指定方法
				if (a.hasValue(14)) {
					textSize = a.getDimension(14, 24f);
				} else {
					final String textSizeAttr = AttributeResolver.getStringAttr(r, attrs, null, "textSize");
					if (StringUtils.isNotBlank(textSizeAttr)) {
						String textSizeNumAttr = textSizeAttr;
						// The px, sp, pt, dip and dp suffixes are recognised. "mm" or "in" reach
						// parseFloat with the suffix still on and throw.
						if (textSizeAttr.endsWith("px")) {
							textSizeNumAttr = textSizeAttr.replace("px", "");
							textSizeUnit = -1;
						} else if (textSizeAttr.endsWith("sp")) {
							textSizeNumAttr = textSizeAttr.replace("sp", "");
							textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
						} else if (textSizeAttr.endsWith("pt")) {
							textSizeNumAttr = textSizeAttr.replace("pt", "");
							textSizeUnit = TypedValue.COMPLEX_UNIT_PT;
						} else if (textSizeAttr.endsWith("dip")) {
							textSizeNumAttr = textSizeAttr.replace("dip", "");
							textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
						} else if (textSizeAttr.endsWith("dp")) {
							textSizeNumAttr = textSizeAttr.replace("dp", "");
							textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
						}
						// -1 marks a px or unitless value, taken as pixels as is; "12sp" instead
						// becomes 12 scaled by the display's scaled density.
						if (textSizeUnit != -1) {
							textSize = TypedValue.applyDimension(textSizeUnit, Float.parseFloat(textSizeNumAttr),
									r.getDisplayMetrics());
						} else {
							textSize = Float.parseFloat(textSizeNumAttr);
						}
					}
				}
				// ラベルの文字列と描画用Paintの設定
				if (a.hasValue(6)) {
					offText = a.getString(6);
				} else {
					offText = AttributeResolver.getStringAttr(r, attrs, null, "offText");
				}
				if (null != offText) {
					offTextPaint = new Paint();
					offTextPaint.setAntiAlias(true);
					offTextPaint.setTextSize(textSize);
					offTextPaint.setColor(offTextColor);
					offTextHalfWidth = (int) (offTextPaint.measureText(offText) / 2f);
					offCheckedTextPaint = new Paint();
					offCheckedTextPaint.setAntiAlias(true);
					offCheckedTextPaint.setTextSize(textSize);
					offCheckedTextPaint.setColor(offTextColor);
				}
				if (a.hasValue(9)) {
					onText = a.getString(9);
				} else {
					onText = AttributeResolver.getStringAttr(r, attrs, null, "onText");
				}
				if (null != onText) {
					onTextPaint = new Paint();
					onTextPaint.setAntiAlias(true);
					onTextPaint.setTextSize(textSize);
					onTextPaint.setColor(onTextColor);
					onTextHalfWidth = (int) (onTextPaint.measureText(onText) / 2f);
					final Paint.FontMetrics fm = onTextPaint.getFontMetrics();
					onTextBaseline = (int) ((fm.ascent + fm.descent) / 2f);
					onCheckedTextPaint = new Paint();
					onCheckedTextPaint.setAntiAlias(true);
					onCheckedTextPaint.setTextSize(textSize);
					onCheckedTextPaint.setColor(onCheckedTextColor);
				}
				// The scroller is created before setChecked so the call can place thumbX; width is
				// still 0 here, and onMeasure later resets thumbX from the measured width.
				// forceFinished makes the first draw use thumbX rather than animate.
				scroller = new Scroller(context);
				setChecked(isChecked());
				scroller.forceFinished(true);
			} finally {
				if (a != null) {
					a.recycle();
				}
			}
		} while (false);
		// Runs even when attrs is null.
		scheduleAnimation();
	}

	/**
	 * スライダーのラベルを描画します。
	 * 
	 * @param canvas
	 *            canvas。
	 */
	private void drawLabels(final Canvas canvas) {
		// The on label is centred at a quarter of the width and the off label at three quarters.
		// Example: width 200, onTextHalfWidth 15 puts the on label at x 35.
		final boolean past = this.isThumbPastMiddle();
		if (null != onText) {
			canvas.drawText(onText, width / 4 - onTextHalfWidth, height / 2 - onTextBaseline,
					past ? onCheckedTextPaint : onTextPaint);
		}
		if (null != offText) {
			canvas.drawText(offText, width * 3 / 4 - offTextHalfWidth, height / 2 - onTextBaseline,
					!past ? offCheckedTextPaint : offTextPaint);
		}
	}

	/**
	 * スライダーを描画します。
	 * 
	 * @param canvas
	 *            canvas。
	 * @param x
	 *            x座標
	 */
	private void drawSlider(final Canvas canvas, final int x) {
		// State 3 is a drag of 30 px or more; it is drawn with the dragged image.
		if (this.touchState == 3) {
			// Only left, right and bottom are written; top keeps whatever value the bounds already
			// hold.
			draggedSliderBounds.left = x;
			draggedSliderBounds.bottom = height;
			draggedSliderBounds.right = sliderWidth + x;
			draggedSlider.draw(canvas);
		} else {
			if (this.isEnabled()) {
				sliderBounds.left = x;
				sliderBounds.bottom = height;
				sliderBounds.right = sliderWidth + x;

				slider.draw(canvas);
			} else {
				disabledSliderBounds.left = x;
				disabledSliderBounds.bottom = height;
				disabledSliderBounds.right = sliderWidth + x;

				disabledSlider.draw(canvas);
			}
		}
	}

	/**
	 * スライダーが中央より左側にあるかどうか返します。
	 * 
	 * @return trueならば、左側にあります。
	 */
	private boolean isThumbPastMiddle() {
		// Example: width 200, sliderWidth 40: thumbX below 80 puts the slider's centre (thumbX +
		// 20) left of 100, which is the checked side.
		return this.thumbX * 2 + sliderWidth < width;
	}

	/**
	 * タッチ範囲内ならば、チェック状態を反転する。
	 * 
	 * @param rect
	 *            タッチ範囲。
	 * @param ev
	 *            タッチイベント。
	 */
	private void toggleIfTouched(final Rect rect, final MotionEvent ev) {
		if (this.isTouchInside(rect, ev)) {
			this.setChecked(!this.isChecked());
		} else {
			// Setting the current value again still restarts the scroller, snapping the thumb back
			// to that state's edge.
			this.setChecked(this.isChecked());
		}
	}

	/**
	 * タッチ座標が範囲内ならばtrue、それ以外ならばfalseを返します。
	 * 
	 * @param r
	 *            範囲。
	 * @param ev
	 *            イベント。
	 * @return trueならば、範囲内です。
	 */
	private boolean isTouchInside(final Rect r, final MotionEvent ev) {
		return r.contains((int) ev.getX(), (int) ev.getY());
	}

	/**
	 * 非選択状態のDrawableを取得する。
	 * 
	 * @param attrs
	 *            Attribute。
	 * @param r
	 *            Resources
	 * @param a
	 *            TypedArray
	 * @return Drawable。
	 */
	private Drawable getOffBackgroundDrawable(final AttributeSet attrs, final Resources r, final TypedArray a) {
		Drawable offBackground = null;
		// Index 5, falling back to offBackgroundResId; the image is required.
		if (a.hasValue(5)) {
			offBackground = a.getDrawable(5);
		} else {
			final int offBackgroundId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
			if (offBackgroundId != 0) {
				offBackground = r.getDrawable(offBackgroundId);
			}
		}
		if (null == offBackground) {
			throw new IllegalStateException("offBackgroundResId is not set.");
		}
		return offBackground;
	}

	/**
	 * 選択状態のDrawableを取得する。
	 * 
	 * @param attrs
	 *            Attribute。
	 * @param r
	 *            Resources
	 * @param a
	 *            TypedArray
	 * @return Drawable。
	 */
	private Drawable getOnBackgroundDrawable(final AttributeSet attrs, final Resources r, final TypedArray a) {
		Drawable onBackground = null;
		// Index 8, falling back to onBackgroundResId; the image is required.
		if (a.hasValue(8)) {
			onBackground = a.getDrawable(8);
		} else {
			final int onBackgroundId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
			if (onBackgroundId != 0) {
				onBackground = r.getDrawable(onBackgroundId);
			}
		}
		if (null == onBackground) {
			throw new IllegalStateException("onBackgroundResId is not set.");
		}
		return onBackground;
	}

	/**
	 * アニメーションを実行するためのスケジュール処理。
	 */
	private void scheduleAnimation() {
		// The null check keeps a second ticker from being posted while handler is set.
		if (null == handler) {
			final SlideButtonTicker ticker = new SlideButtonTicker(this);
			handler = new Handler();
			handler.postDelayed(ticker, interval);
		}
	}

	/**
	 * チェック状態を更新する。アニメーションしない場合はスクロールを即座に終了する。
	 */
	public void setCheckedAnimated(final boolean checked, final boolean animate) {
		setChecked(checked);
		// setChecked already moved thumbX to the target; forceFinished makes draw use it at once
		// instead of the scroller's position.
		if (!animate) {
			scroller.forceFinished(true);
		}
	}

	/**
	 * チェック状態に応じた描画を行う。
	 */
	@Override
	public void draw(final Canvas canvas) {
		int mid = 0;
		// While the scroller runs, the drawing position comes from it, not from thumbX, which
		// already holds the end value.
		if (this.scroller.isFinished()) {
			mid = (int) this.thumbX;
		} else {
			this.scroller.computeScrollOffset();
			mid = (int) (this.scroller.getCurrX());
		}

		// mid is the slider's centre; the on background runs from the left edge to mid and the off
		// background from mid to the width. Example: thumbX 60, sliderWidth 40 gives mid 80.
		mid += sliderWidth / 2;

		if (this.isEnabled()) {
			onBackgroundBounds.right = mid;
			onBackgroundBounds.bottom = height;

			offBackgroundBounds.left = mid;
			offBackgroundBounds.bottom = height;
			offBackgroundBounds.right = width;

			// Off is drawn first and on over it.
			offBackground.draw(canvas);
			onBackground.draw(canvas);
		} else {
			disabledOnBackgroundBounds.right = mid;
			disabledOnBackgroundBounds.bottom = height;

			disabledOffBackgroundBounds.left = mid;
			disabledOffBackgroundBounds.bottom = height;
			disabledOffBackgroundBounds.right = width;

			disabledOffBackground.draw(canvas);
			disabledOnBackground.draw(canvas);
		}

		// The one drawn last ends up on top: labels when drawTextOnTop is true.
		if (this.drawTextOnTop) {
			drawSlider(canvas, mid - sliderWidth / 2);
			drawLabels(canvas);
		} else {
			drawLabels(canvas);
			drawSlider(canvas, mid - sliderWidth / 2);
		}
	}

	/**
	 * 描画位置を設定します。
	 */
	@Override
	protected void onMeasure(final int widthspec, final int heightespec) {
		super.onMeasure(widthspec, heightespec);
		height = this.getMeasuredHeight();
		width = this.getMeasuredWidth();
		// thumbX is reset from the checked state on each measurement, dropping any half-done drag
		// position.
		if (this.isChecked()) {
			thumbX = 0;
		} else {
			thumbX = width - sliderWidth;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean handled = false;
		float x = 0;

		// A disabled view returns false and leaves the event unhandled.
		if (this.isEnabled()) {
			final Rect r = new Rect();
			// The view's own drawing rect, used to tell whether the finger was lifted inside the
			// view.
			this.getDrawingRect(r);

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				x = ev.getX();
				this.touchX = x;
				this.downX = ev.getX();
				// touchState is 1 for a press off the slider, 2 for a press on it, 3 once a drag
				// passes 30 px, and 0 when idle.
				if (this.thumbX < x && x < this.thumbX + this.sliderWidth) {
					this.touchState = 2;
				} else {
					this.touchState = 1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Presses that began off the slider do not drag it.
				if (this.touchState != 1) {
					if (Math.abs(this.downX - ev.getX()) >= 30) {
						touchState = 3;
					} else {
						touchState = 2;
					}
					if (!this.scroller.isFinished()) {
						this.scroller.abortAnimation();
					}
					x = ev.getX();
					final float delta = x - touchX;
					touchX = x;
					// thumbX follows the finger by the change since the last event, then is
					// clamped to 0 .. width - sliderWidth.
					thumbX += delta;
					// 左の端を超えたら左に戻る。
					if (thumbX < 0) {
						thumbX = 0;
						break;
					}
					// 右の端を超えたら右に戻る。
					final int right = width - sliderWidth;
					if (thumbX > right) {
						thumbX = right;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (this.touchState) {
				case 1:
					// A tap off the slider toggles in modes 1 and 3; mode 2 has no case and
					// ignores it.
					switch (this.touchMode) {
					// 有効／無効双方のタッチをONOFFに反映する。
					case 3:
						toggleIfTouched(r, ev);
						break;
					// スライダー外のタッチをONOFFに反映する。
					case 1:
						toggleIfTouched(r, ev);
						break;
					}
					break;
				case 2:
					// A tap on the slider toggles in modes 2 and 3; mode 1 settles by the slider's
					// position, so a drag under 30 px can still change the state.
					switch (this.touchMode) {
					// 有効／無効双方のタッチをONOFFに反映する。
					case 3:
						toggleIfTouched(r, ev);
						break;
					case 1:
						// 範囲内ならば、スライダー位置に応じてチェック状態を設定する。
						if (this.isTouchInside(r, ev)) {
							this.setChecked(isThumbPastMiddle());
						} else {
							this.setChecked(this.isChecked());
						}
						break;
					// スライダーのタッチをONOFFに反映する。
					case 2:
						toggleIfTouched(r, ev);
						break;
					}
					break;
				case 3:
					// A long drag settles on whichever side the slider's centre ended.
					if (this.isThumbPastMiddle()) {
						this.setChecked(true);
					} else {
						this.setChecked(false);
					}
					break;
				}
				// 再初期化
				this.touchState = 0;
				break;
			// A cancelled gesture settles by position; touchState is not reset here.
			case MotionEvent.ACTION_CANCEL:
				// スライダー位置に応じてチェック状態を設定する。
				this.setChecked(this.isThumbPastMiddle());
				break;
			}
			// タッチイベントに対する処理をしていない場合も、常にtrueを返す。
			handled = true;
		}
		return handled;
	}

	/**
	 * 画面の表示状態が変化した時の処理。
	 */
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// 表示→アニメーション開始
		if (visibility == View.VISIBLE) {
			this.scheduleAnimation();

		}
		// 非表示→アニメーション停止
		else {
			// Clearing the reference lets scheduleAnimation post a new ticker when the window is
			// shown again.
			this.handler = null;
		}
	}

	@Override
	public void setChecked(final boolean checked) {
		super.setChecked(checked);
		// Before initAttributes creates the scroller, only the checked flag changes.
		if (null != this.scroller) {
			if (!this.scroller.isFinished()) {
				this.scroller.abortAnimation();
			}
			int start = 0;
			int stop = 0;
			// Checked moves thumbX to 0, unchecked to width - sliderWidth. Example: width 200,
			// sliderWidth 40, thumbX 70, unchecked: start 70, dx 90, end 160.
			if (checked) {
				start = (int) this.thumbX;
				stop = -start;
				this.scroller.startScroll(start, 0, stop, 0);
			} else {
				start = (int) this.thumbX;
				stop = width - this.sliderWidth - start;
				this.scroller.startScroll(start, 0, stop, 0);
			}
			this.scroller.computeScrollOffset();
			// thumbX takes the end value at once; only draw follows the animated position.
			this.thumbX = this.scroller.getFinalX();
		}
	}

	/**
	 * インターバルを変更します。
	 * 
	 * @param interval
	 *            インターバル。
	 */
	public void setInterval(final int interval) {
		// Read by scheduleAnimation when it posts the ticker.
		this.interval = interval;
	}

	/**
	 * スライダボタンの有効／無効タッチモード指定。
	 * 
	 * @param touchMode
	 *            モード指定(1〜3。それ以外は1)。
	 */
	public void setSliderTouchMode(final int touchMode) {
		switch (touchMode) {
		case 1:
		case 2:
		case 3:
			this.touchMode = touchMode;
			break;
		default:
			this.touchMode = 1;
			break;
		}
	}

	/**
	 * スライダーの幅を変更します。
	 * 
	 * @param sliderWidth
	 *            スライダーの幅。
	 */
	public void setSliderWidth(final int sliderWidth) {
		// thumbX is not adjusted until the next onMeasure or setChecked.
		this.sliderWidth = sliderWidth;
	}

	/**
	 * テキストを上に描画する。
	 * 
	 * @param textOnTop
	 *            テキストを上に描画する場合はtrue
	 */
	public void setTextOnTop(final boolean textOnTop) {
		// Takes effect on the next draw; no redraw is requested here.
		this.drawTextOnTop = textOnTop;
	}

}
