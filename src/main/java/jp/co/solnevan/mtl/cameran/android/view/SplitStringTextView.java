/*
 * Text view that splits its text into chunks of at most maxLines lines, measured with StaticLayout
 * at the current width. It passes the chunks to a StringListCallback and then clears its own text.
 * onTextChanged records the new source text and sets pendingSplit, and the split runs on the next
 * onDraw, once the width is known. updatingText marks setText calls made by the view itself, so
 * they are not taken as new source text. The text colour is set to 0, which is fully transparent.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import calvizo.core.http.StringUtils;

public class SplitStringTextView extends TextView {

    private float lineSpacingMult = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private int maxLinesLimit = -1;

    private String displayedText;
    private String sourceText;
    private boolean pendingSplit;
    private boolean updatingText;

    private boolean squeezeSpace;
    List<String> splitLines = new ArrayList<String>();
    private StringListCallback splitListener;

    @SuppressWarnings("deprecation")
    private Layout buildLayout(String text) {
	// The width excludes padding, so lines break exactly where the displayed text would wrap.
	int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
	return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingExtra, false);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
	TypedArray a = null;
	String v = null;
	try {
	    if (attrs != null) {
		// maxLines is read as a string from the framework attribute and parsed below only if it is
		// not blank.
		a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
		try {
		    v = a.getString(0);
		} finally {
		    if (a != null) {
			a.recycle();
			a = null;
		    }
		}

		a = context.obtainStyledAttributes(attrs, calvizo.core.StyleableIds.EllipsizingTextView);
		try {
		    // Read with a null namespace, so the attribute must appear without a namespace prefix.
		    squeezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
		} finally {
		    if (a != null) {
			a.recycle();
			a = null;
		    }
		}
	    }
	    if (StringUtils.isNotBlank(v)) {
		maxLinesLimit = Integer.parseInt(v);
	    }
	} finally {
	    if (a != null) {
		a.recycle();
	    }
	}
    }

    private void initView() {
	setTextColor(0);
    }

    private void splitText() {
	splitLines.clear();
	int maxLines = -1;
	// Either collapses runs of spaces or only trims the ends, depending on squeezeSpace.
	String text = isSqueezeSpace() ? StringUtils.collapseSpaces(sourceText) : sourceText.trim();
	SingleLineTransformationMethod singleLineTransform = getSingleLineTransformationMethod();
	// With a single-line transform, the transformed text is split one line per chunk.
	if (singleLineTransform == null) {
	    maxLines = getMaxLines();
	} else {
	    text = singleLineTransform.getTransformation(text, this).toString();
	    maxLines = 1;
	}

	// If no limit is set (-1), no chunks are made and the listener gets an empty list.
	if (maxLines != -1) {
	    while (text.length() > 0) {
		Layout layout = buildLayout(text);

		int lineCount = layout.getLineCount();
		if (lineCount > maxLines) {
		    String str = text;
		    if (singleLineTransform == null) {
			// Cuts at the end of line maxLines - 1, then drops characters one at a time until the
			// layout fits.
			str = text.substring(0, layout.getLineEnd(maxLines - 1));
		    }

		    while (str != null && str.length() > 0 && buildLayout(str).getLineCount() > maxLines) {
			str = str.substring(0, str.length() - 1);
		    }
		    splitLines.add(str);

		    // TODO potential infinite loop where str is of length 0
		    text = text.replaceFirst(Pattern.quote(str), "");
		} else {
		    StringBuilder sb = new StringBuilder(text);
		    // Pads the last chunk to exactly maxLines lines; for example, 2 lines with maxLines 4
		    // gets two "\n".
		    for (int i = lineCount; i < maxLines; ++i) {
			sb.append("\n");
		    }
		    splitLines.add(sb.toString());
		    text = "";
		}
	    }
	}

	if (splitListener != null) {
	    splitListener.onNamesLoaded(splitLines);
	}

	// After a full split the remaining text is empty, so the view's own text is cleared under the
	// updatingText guard.
	if (!text.equals(getText())) {
	    updatingText = true;
	    try {
		// Clear the text and remember the remaining text
		setText("");
		displayedText = text;
	    } finally {
		updatingText = false;
	    }
	}
	pendingSplit = false;
    }

    private SingleLineTransformationMethod getSingleLineTransformationMethod() {
	SingleLineTransformationMethod m = null;
	TransformationMethod tm = this.getTransformationMethod();
	if (tm instanceof SingleLineTransformationMethod) {
	    m = (SingleLineTransformationMethod) tm;
	}
	return m;
    }

    public SplitStringTextView(final Context context) {
	super(context);
	initView();
    }

    public SplitStringTextView(final Context context, final AttributeSet attrs) {
	super(context, attrs);

	readAttributes(context, attrs);
	initView();
    }

    public SplitStringTextView(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);

	readAttributes(context, attrs);
	initView();
    }

    public boolean isSqueezeSpace() {
	return squeezeSpace;
    }

    @Override
    public int getMaxLines() {
	return maxLinesLimit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	if (pendingSplit) {
	    // Calls super directly, because this class's setEllipsize ignores every value.
	    super.setEllipsize(null);
	    splitText();
	}
	super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
	super.onTextChanged(text, start, before, after);

	// Changes made by splitText or the restore branch below are not new source text.
	if (updatingText) {
	    return;
	}

	// Different text from outside becomes the new source, and a split is requested for the next
	// draw.
	if (sourceText == null || !sourceText.equals(text)) {
	    // We are being set new text by external code,
	    // abandon any existing ellipsized text
	    displayedText = null;

	    // Record original text for ellipsis, and post invalidate request
	    sourceText = text.toString();
	    pendingSplit = true;
	} else {
	    // If the text we've been set differs from what we
	    // expect, re-set the ellipsized text
	    try {
		// The same source was set again, so the remembered displayed text is put back.
		if (displayedText != null && !displayedText.equals(text)) {
		    updatingText = true;
		    setText(displayedText);
		}
	    } finally {
		updatingText = false;
	    }
	}
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
	// Ellipsize settings are not respected
    }

    @Override
    public void setLineSpacing(float add, float mult) {
	// Kept so buildLayout measures with the same spacing the view draws with.
	this.lineSpacingExtra = add;
	this.lineSpacingMult = mult;
	super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
	super.setMaxLines(maxLines);
	// getMaxLines reads this field, and the split is redone on the next draw.
	this.maxLinesLimit = maxLines;
	pendingSplit = true;
    }

    public void setSplitStringListener(StringListCallback listener) {
	this.splitListener = listener;
    }

    public void setSqueezeSpace(boolean squeezeSpace) {
	this.squeezeSpace = squeezeSpace;
    }

}
