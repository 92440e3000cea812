package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the profile screen's done button while a nickname is entered.
 */
class ProfileNicknameWatcher implements TextWatcher {

	final SnsProfileFragment f;

	ProfileNicknameWatcher(SnsProfileFragment f) {
		this.f = f;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change, so the button state follows the final text, including when it
		// is cleared.
		f.updateCompleteButton();
	}
}
