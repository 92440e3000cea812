/*
 * Adjusts a text field when the default input method is one that ApplicationUtil.isSimejiIme
 * accepts. In that case it sets a plain text raw input type with a Go action and turns the Enter
 * key-up into a literal newline at the caret. loadSettings runs from every constructor and fixes
 * mIsShimeji for the view's lifetime, and dispatchKeyEvent reads it.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class SimejiEditText extends EditText {
	private boolean mIsShimeji;

	public SimejiEditText(Context context) {
		super(context);
		loadSettings(context);
	}

    public SimejiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSettings(context);
    }

    public SimejiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		loadSettings(context);
    }
    
    private void loadSettings(Context context){
		mIsShimeji = ApplicationUtil.isSimejiIme(ApplicationUtil.getDefaultInputMethod(context));
		if (mIsShimeji) {
			this.setRawInputType(InputType.TYPE_CLASS_TEXT);
			this.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the key-up of Enter is intercepted; the key-down and all other keys go to EditText.
		// The selection is replaced with one newline, and min and max cover selections made
		// backwards: start 5 and end 2 replace 2 to 5 and leave the caret at 3. Returning true
		// consumes the event.
		if (mIsShimeji && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			int start = this.getSelectionStart();
			int end = this.getSelectionEnd();
			int min = Math.min(start, end);
			int max = Math.max(start, end);
			this.getText().replace(min, max, "\n");
			this.setSelection(min + 1);
			this.findFocus();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
