/*
 * Handles the reply to a mail-address status request from the account menu. After the fragment's
 * mailStatusTask is cleared, a failed reply goes to checkResponse. A successful one carries an
 * encrypted verify field that is decrypted with TokenStore and parsed into a username. A non-empty
 * username opens ReconfirmMailFragment with that address, otherwise a message dialog is shown, and
 * a decrypt or parse error shows a server-error toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressVerifyDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.core.http.ToastUtils;
import com.google.gson.JsonParseException;
import calvizo.lib.json.parser.JsonParser;

class SettingsMailAddressStatusCallback implements Callback<ApiResponseSnsGetMailAddressStatusDto> {

	final SnsSettingsAccountMenuFragment fragment;

	SettingsMailAddressStatusCallback(SnsSettingsAccountMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseSnsGetMailAddressStatusDto result) {
		fragment.dismissProgress();
		// Cleared on every reply, before the outcome is checked.
		fragment.mailStatusTask = null;
		if (!ApiBaseTask.isSuccessResponse(result)) {
			fragment.checkResponse(result);
			return;
		}
		try {
			TokenStore store = new TokenStore(fragment.requireActivity());
			String json = store.decryptWithEToken(result.verify);
			JsonParser mapper = new JsonParser();
			ApiResponseSnsGetMailAddressVerifyDto dto = mapper.fromJson(json,
					ApiResponseSnsGetMailAddressVerifyDto.class);
			// Only a non-empty username opens the reconfirm screen, with change_type 3 and the
			// username as its mail_address argument.
			if (StringUtils.isNotEmpty(dto.username)) {

				Fragment fr = new ReconfirmMailFragment();
				Bundle args = new Bundle();
				args.putInt("change_type", 3);
				args.putString("mail_address", dto.username);
				fr.setArguments(args);
				fragment.pushFragment(fr);
			} else {
				CameranDialogFragment.showMessage(fragment.requireFragmentManager(),
						fragment.getStringSafe(R.string.msg_sns_account_reflesh_not_regist_mail));
			}
		} catch (CoreException | JsonParseException e) {
			Logger.logError(e);
			try {
				ToastUtils.showToast(
						fragment.requireActivity(),
						fragment.getStringSafe(R.string.msg_sns_server_err_default, "err.000"));
			} catch (CoreException e1) {
				Logger.logError(e1);
			}
		}

	}
}
