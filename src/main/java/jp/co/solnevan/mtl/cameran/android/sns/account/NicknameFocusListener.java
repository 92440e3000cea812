/*
 * Focus-loss check for the nickname field that only shows a message when the text is too long. It
 * never blocks input; SnsProfileFragment repeats the check before saving.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

/**
 * ニックネームフィールドの長さ検査
 */
class NicknameFocusListener implements View.OnFocusChangeListener {
	final SnsProfileFragment f;
	
	/**
	 * コンストラクタ
	 * @param f SnsProfileFragment
	 */
	NicknameFocusListener(SnsProfileFragment f) {
		this.f = f;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText input = (EditText)v;
			int len = CodePointUtil.codePointLength(input.getText().toString());
			// A length of 16 shows the message and 15 passes; 15 is also the message's format
			// argument.
			if (len > 15) {
				LayoutUtil.setContentLayoutByName(f.getActivity(), f.getStringSafe(R.string.msg_sns_account_nickname_invalid, new Object[]{15}));
			}
		}
	}
	
}
