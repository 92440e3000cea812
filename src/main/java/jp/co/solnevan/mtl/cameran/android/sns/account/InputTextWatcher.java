/*
 * Keeps SmsAuthFragment's send button enabled only while the watched text is non-empty, rechecking
 * on every change; the before and after hooks do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

class InputTextWatcher implements TextWatcher {
	final SmsAuthFragment owner;
	
	InputTextWatcher(SmsAuthFragment s) {
		owner = s;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.debug(SmsAuthFragment.TAG, "onTextChanged s=%s start=%d before=%d count=%d", s, start, before, count);
		// For example, deleting the last character leaves an empty sequence and disables the
		// button; typing one character re-enables it.
		if (StringUtils.isNotEmpty(s)) {
			owner.sendButton.setEnabled(true);
		} else {
			owner.sendButton.setEnabled(false);
		}
	}

}
