/*
 * Keeps the next button in step with the two password fields. After a text change in either field,
 * it enables the button with the active background only when both fields hold text that is not
 * blank. Otherwise it disables the button with the off background.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.solnevan.mtl.cameran.android.R;
import calvizo.core.http.StringUtils;

class PasswordTextWatcher
implements
		TextWatcher {

	final PasswordInputFragment owner;

	PasswordTextWatcher(PasswordInputFragment fragment) {
		owner = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s,
			int start, int before, int count) {
		
		// Both fields are read directly instead of s, because one watcher instance serves both
		// EditTexts.
		boolean c1 = StringUtils.isNotBlank(owner.passwordEdit
				.getText().toString());
		boolean c2 = StringUtils.isNotBlank(owner.reconfirmEdit
				.getText().toString());
		
		boolean both = c1 & c2;
		
		owner.nextButton.setBackgroundResource(both ? R.drawable.selector_btn_login_cameran : R.drawable.c_welcome_btn_cameran_off);
		owner.nextButton.setEnabled(both);
		
	}
}
