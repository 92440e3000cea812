/*
 * Keyboard action handler for the Facebook comment field; the send action shares the field's
 * current text by the same path as the send button.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FacebookEditorActionListener implements TextView.OnEditorActionListener {
    final SnsFacebookShareUrlActivity activity;

    FacebookEditorActionListener(SnsFacebookShareUrlActivity activity) {
        this.activity = activity;
    }

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Returning true marks the send action as consumed; any other action returns false so the
		// editor keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
            activity.share(activity.getComment());
			return true;
		}
		return false;
	}
}
