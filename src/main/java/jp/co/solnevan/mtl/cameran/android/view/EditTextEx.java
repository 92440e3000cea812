/*
 * Edit text whose behaviour depends on the default input method, which setupIme classifies through
 * ApplicationUtil checks. In raw-input mode, dispatchKeyEvent turns an Enter release into a
 * newline that replaces the selection. In clickable mode, onKeyPreIme consumes a Back release
 * while the focused flag kept by onFocusChanged is set.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class EditTextEx extends EditText {

	boolean focused;

	protected boolean clickable;
	protected boolean imeSupported;
	protected boolean rawInput;

	public EditTextEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupIme(context);
	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupIme(context);
	}

	public EditTextEx(Context context) {
		super(context);
		setupIme(context);
	}

	public void setupIme(Context context) {
		// Input Extension
		String selectedIME = ApplicationUtil.getDefaultInputMethod(context);
		if (FeatureFlags.isTestMode()) {
			Logger.debug("EditTextEx", "EditTextEx selectedIME=%s",
					selectedIME);
		}
		imeSupported = ApplicationUtil.isSonyEricssonIme(selectedIME);

		// 機能拡張
		rawInput = ApplicationUtil.isSimejiIme(selectedIME);
		// Within one call the two modes exclude each other. clickable is only evaluated when
		// rawInput is false; otherwise it keeps its prior value.
		if (rawInput) {
			setRawInputType(InputType.TYPE_CLASS_TEXT);
			setImeOptions(EditorInfo.IME_ACTION_GO);
		} else {
			clickable = ApplicationUtil.isFujitsuIme(selectedIME);
			if (clickable) {
				setOnClickListener(new EditTextExClickListener(this));
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (rawInput) {
			try {
			if( (event.getAction() == KeyEvent.ACTION_UP)
					&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ){
				// The bounds are ordered because a backward selection has its start after its end.
				// For a selection from 5 back to 2, characters 2 to 5 become one newline and the
				// cursor lands at 3. Returning true keeps super from handling the same Enter.
				final int selectionStart = getSelectionStart();
				final int selectionEnd = getSelectionEnd();
				final int min = Math.min(selectionStart, selectionEnd);
				final int max = Math.max(selectionStart, selectionEnd);
				Editable e = getText();
				e.replace(min, max, "\n");
				setSelection(min + 1);
				findFocus();
				return true;
			}
			} catch( Exception e) {
				// A failure is logged, and the event falls through to normal handling.
				Logger.error(e);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused,
			int direction, Rect previouslyFocusedRect) {
		this.focused = focused;
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (FeatureFlags.isTestMode()) {
			Logger.debug("EditTextEx", "EditTextEx onKeyPreIme keyCode=%d action=%d show=%s",
					keyCode, event.getAction(), focused);
		}
		// While focused, the first Back release is consumed and only clears the flag. A later
		// release returns false without reaching super until onFocusChanged sets the flag again.
		if( clickable && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP ){
			if( focused ) {
				focused = false;
				return true;
			}
			return false;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
