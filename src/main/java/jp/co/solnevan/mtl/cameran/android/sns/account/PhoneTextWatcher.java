/*
 * Keeps the auth button enabled exactly while the phone field holds text. It checks on every text
 * change and writes a debug log line for each change.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;

class PhoneTextWatcher implements TextWatcher {

	final SnsAuthSmsFragment fragment;

	final Button button;

	PhoneTextWatcher(SnsAuthSmsFragment fragment, Button button) {
		this.fragment = fragment;
		this.button = button;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.debug(SnsAuthSmsFragment.TAG, "onTextChanged s=%s start=%d before=%d count=%d", s, start, before, count);

		// 電話番号入力欄が入力されている場合のみ認証ボタンが押せる様する
		if (StringUtils.isNotEmpty(s)) {
			button.setEnabled(true);
		} else{
			button.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
