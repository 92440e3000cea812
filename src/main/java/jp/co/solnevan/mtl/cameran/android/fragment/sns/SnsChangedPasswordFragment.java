/*
 * Shows the screen confirming that a password change finished: it inflates the layout, turns off
 * the back key on the hosting activity and registers the OK button, whose click finishes that
 * activity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * パスワード変更完了画面.
 *
 */
public class SnsChangedPasswordFragment extends CommonFragment {

	@Override
	protected void onCreateExec(final Bundle savedInstanceState) {

	}

	@Override
	protected View onCreateViewExec(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_sns_changed_password, container, false);

		view.findViewById(R.id.sns_btnConfirmOk).setOnClickListener(this);

		// - backキー無効
		((CommonFragmentActivity)getActivityNotNull()).setValidBackKey(false);

		return view;
	}

	@Override
	protected void onClickExec(final View view) {
		switch (view.getId()) {
		case R.id.sns_btnConfirmOk:
			// 「ＯＫ」ボタン
			try {
				// If the activity cannot be obtained, the CoreException is only logged and the
				// screen stays open, with the back key still disabled.
				getActivityNotNull().finish();
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		}
	}
}
