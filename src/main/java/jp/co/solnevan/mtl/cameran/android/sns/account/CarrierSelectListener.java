/*
 * Handles a pick in the carrier list dialog. The clicked index selects a name from the same array
 * the dialog shows. That name is saved as the selected carrier, shown in the fragment's carrier
 * cell and used to relabel the auth button.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.DialogInterface;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CarrierSelectListener implements DialogInterface.OnClickListener {

	final SnsAuthSmsFragment fragment;

	final String[] carriers;

	CarrierSelectListener(SnsAuthSmsFragment fragment, String[] carriers) {
		this.fragment = fragment;
		this.carriers = carriers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If the preference step throws, the cell text and the button label stay unchanged.
		try {
			UserInfoManager.getInstance(
					fragment.requireActivity()).setCarrierNameSelect(
					carriers[which]);
			fragment.carrierView.setText(carriers[which]);
			//キャリアが変更されたら文言を変える
			fragment.onLoginSuccess();
		} catch (CoreException e) {
			// 設定保存処理で例外発生は何も通知しない
			Logger.logException(e);
		}
	}
}
