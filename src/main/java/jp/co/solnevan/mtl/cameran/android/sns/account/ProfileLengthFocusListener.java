/*
 * Focus-loss check for the profile field that only shows a message when the text is too long. It
 * never blocks input; SnsProfileFragment repeats the same limit before saving.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

/**
 * プロフィールフィールドの長さ検査のフォーカス
 *
 */
class ProfileLengthFocusListener implements View.OnFocusChangeListener {
	final SnsProfileFragment f;
	
	/**
	 * コンストラクタ
	 * @param f SnsProfileFragment
	 */
	ProfileLengthFocusListener(SnsProfileFragment f) {
		this.f = f;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			EditText input = (EditText)v;
			int len = CodePointUtil.codePointLength(input.getText().toString());
			// A length of 151 shows the message and 150 passes; 150 is also passed as the format
			// argument.
			if (len > 150) {
				LayoutUtil.setContentLayoutByName(f.getActivity(), f.getStringSafe(R.string.msg_sns_setting_profile_invalid, new Object[]{150}));
			}
		}
	}
	
}
