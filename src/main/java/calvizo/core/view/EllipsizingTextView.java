/*
 * Shows text cut to a line limit with a trailing "...", doing the cut itself instead of using
 * TextView's ellipsize. Each text change from outside is stored as the original and flags a recut;
 * the next onDraw trims or collapses spaces, measures the text with a StaticLayout of the content
 * width, shortens it until text plus "..." fits, and writes the result back through setText. The
 * updatingText flag keeps that write from being taken as new original text. Listeners hear only
 * when the cut state flips.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.StyleableIds;
import calvizo.core.http.StringUtils;

/**
 * スペースを詰めることが出来る、複数行に対応したEllipsize TextView。
 * 
 * <p>
 * 本クラスは独自Attributeを追加しており、squeezeSpace属性を持つ。
 * この属性を"true"にするとスペースを詰めて表示する。
 * </p>
 * <p>
 * 省略処理は本クラスで行うので、setEllipsizeは使えない。
 * </p>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class EllipsizingTextView extends TextView {

	/**
	 * Receivers of onResult, called from ellipsize with the new state each time it switches
	 * between cut and not cut.
	 */
	private final List<ResultListener> listeners = new ArrayList<ResultListener>();

	/**
	 * Kept in step with setLineSpacing so createLayout measures lines with the same spacing the
	 * view draws them with.
	 */
	private float lineSpacingMultiplier = 1.0f;

	private float lineAdditionalVerticalPadding = 0.0f;

	/**
	 * Last text set from outside; each ellipsize pass starts again from it, so cuts never pile up
	 * on one another.
	 */
	private String originalText;

	/**
	 * Text this view last wrote in ellipsize; onTextChanged puts it back when the original text is
	 * set again.
	 */
	private String ellipsizedText;

	// 省略されていたらtrue
	private boolean ellipsized;

	// ellipsize処理が必要ならtrue
	private boolean needsEllipsize;

	// テキスト更新中ならばtrue
	private boolean updatingText;

	// スペースを詰めて表示するかどうか
	private boolean squeezeSpace;

	// 最大行
	private int maxLines = -1;

	public EllipsizingTextView(final Context context) {
		super(context);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * 指定テキストでLayoutを作成する。
	 * 
	 * @param text
	 *            テキスト
	 * @return Layout
	 */
	private Layout createLayout(String text) {
		// Width is the content width between the paddings, which is known only after layout;
		// ellipsize, the only caller, runs from onDraw.
		return new StaticLayout(text, getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
	}

	/**
	 * 独自Attributeをパースする。
	 */
	private void readAttributes(final Context context, final AttributeSet attrs) {
		// Read as a string so a missing attribute leaves maxLines at -1, meaning no line limit.
		String maxLinesString = null;
		if (null != attrs) {
			TypedArray values = null;
			try {
				values = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
				maxLinesString = values.getString(0);
			} finally {
				if (null != values) {
					values.recycle();
				}
			}
			try {
				values = context.obtainStyledAttributes(attrs, StyleableIds.EllipsizingTextView);
				// Index 0 of StyleableIds.EllipsizingTextView holds squeezeSpace; if absent, a
				// squeezeSpace attribute without namespace is read instead.
				if (values.hasValue(0)) {
					squeezeSpace = values.getBoolean(0, false);
				} else {
					squeezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
				}
			} finally {
				if (null != values) {
					values.recycle();
				}
			}
		}
		if (StringUtils.isNotBlank(maxLinesString)) {
			// Throws NumberFormatException if the value is not a plain integer.
			maxLines = Integer.parseInt(maxLinesString);
		}
	}

	/**
	 * Ellipsize処理を行う。
	 */
	private void ellipsize() {
		// スペースを詰めるか、前後の空白を除去する
		String text = null;
		// The collapsed or trimmed copy is what gets measured and shown; originalText itself stays
		// unchanged.
		if (isSqueezeSpace()) {
			text = StringUtils.collapseSpaces(originalText);
		} else {
			text = originalText.trim();
		}
		int lines = -1;
		// A single-line transformation forces a limit of one line whatever maxLines says; without
		// it, -1 from getMaxLines skips the cut entirely.
		final SingleLineTransformationMethod trans = getSingleLineTransformationMethod();
		if (trans == null) {
			lines = getMaxLines();
		} else {
			text = trans.getTransformation(text, this).toString();
			lines = 1;
		}
		boolean ellipsized = false;
		Layout layout = null;
		if (lines != -1) {
			layout = createLayout(text);
			final int lineCount = layout.getLineCount();
			if (lineCount > lines) {
				ellipsized = true;
				if (trans == null) {
					// non single line
					final int lineEnd = layout.getLineEnd(lines - 1);
					// In single-line mode this first cut is skipped and the loop below shortens
					// the whole text.
					text = text.substring(0, lineEnd).trim();
				}
				do {
					// Once the text is emptied the loop stops, leaving just "...".
					if (null != text && text.length() > 0) {
						layout = createLayout(text + "...");
					} else {
						break;
					}
					if (layout.getLineCount() > lines) {
						text = text.substring(0, text.length() - 1);
					} else {
						break;
					}
				} while (true);
				text += "...";
			}
		}
		// ここでTextViewのテキストを更新
		if (!text.equals(getText())) {
			// The guard makes onTextChanged ignore this call, so originalText keeps the full text.
			updatingText = true;
			try {
				setText(text);
				ellipsizedText = text;
			} finally {
				updatingText = false;
			}
		}
		needsEllipsize = false;
		// Listeners are called only on a change of state, not on every pass.
		if (ellipsized != this.ellipsized) {
			this.ellipsized = ellipsized;
			for (final ResultListener listener : listeners) {
				listener.onResult(ellipsized);
			}
		}
	}

	private SingleLineTransformationMethod getSingleLineTransformationMethod() {
		final TransformationMethod method = getTransformationMethod();
		if (method instanceof SingleLineTransformationMethod) {
			return (SingleLineTransformationMethod) method;
		}
		return null;
	}

	/**
	 * スペースを詰めて表示するかどうかを返す。
	 * 
	 * @return 詰める場合はtrue
	 */
	public boolean isSqueezeSpace() {
		return squeezeSpace;
	}

	@Override
	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Ellipsize処理が必要ならば処理を行う。
	 */
	@Override
	protected void onDraw(final Canvas canvas) {

		// Done here rather than on text change because the layout width is needed.
		if (needsEllipsize) {
			// TextViewを操作してellipsizeしないようにする
			super.setEllipsize(null);
			ellipsize();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// 自身の動作で変更される場合はオリジナルテキストを変更しない
		if (!updatingText) {
			// New text from outside replaces the original and schedules a fresh cut on the next
			// draw.
			if (null == originalText || !originalText.equals(text)) {
				ellipsizedText = null;
				originalText = text.toString();
				needsEllipsize = true;
			} else {
				// オリジナルテキストが再設定された場合は省略済みテキストに戻す
				try {
					// Setting the same original again would show it uncut, so the stored cut text
					// is put back without measuring again.
					if (null != ellipsizedText && !ellipsizedText.equals(text)) {
						updatingText = true;
						setText(ellipsizedText);
					}
				} finally {
					updatingText = false;
				}
			}
		}
	}

	// TextViewの制御は受け付けない。
	@Override
	public void setEllipsize(final TextUtils.TruncateAt where) {
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		// Stored for createLayout, which builds its own StaticLayout.
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setMaxLines(final int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		// Forces a recut on the next draw with the new limit.
		needsEllipsize = true;
	}

	/**
	 * スペースを詰めて表示する。
	 * 
	 * @param squeezeSpace
	 *            詰める場合はtrue
	 */
	public void setSqueezeSpace(boolean squeezeSpace) {
		// Does not set needsEllipsize, so the change shows after the next text or maxLines change.
		this.squeezeSpace = squeezeSpace;
	}

}
