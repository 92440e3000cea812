/*
 * Opens the mail address setting screen once the mail status response arrives. Progress is closed
 * and the owner's mailStatusTask is cleared before anything else, so both happen on every path. If
 * checkResponse returns false, the verify field is decrypted with TokenStore and parsed into
 * ApiResponseSnsGetMailAddressVerifyDto, then logged. Its username is passed as an extra to
 * SnsMailAddressSettingFragmentActivity. A failure in decrypting, parsing or getting the activity
 * is logged and shown as the default server error toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsMailAddressSettingFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressVerifyDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;
import com.google.gson.JsonParseException;
import calvizo.lib.json.parser.JsonParser;

/**
 * メールアドレス認証成功コールバック
 *  
 */
class MailAddressVerifyCallback implements
		Callback<ApiResponseSnsGetMailAddressStatusDto> {

	final SnsSettingsAccountMenuFragment owner;

	MailAddressVerifyCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseSnsGetMailAddressStatusDto dto) {
		owner.dismissProgress();
		owner.mailStatusTask = null;
		if (owner.checkResponse(dto) == false) {
			try {
				TokenStore store = new TokenStore(owner.requireActivity());
				String decryptedVerify = store.decryptWithEToken(dto.verify);

				JsonParser parser = new JsonParser();
				ApiResponseSnsGetMailAddressVerifyDto profile = parser.fromJson(decryptedVerify,
						ApiResponseSnsGetMailAddressVerifyDto.class);
				Logger.debug(SnsSettingsAccountMenuFragment.TAG, "timestamp=%s username=%s type=%s",
						profile.timestamp, profile.username,
						profile.type);

				Intent intent = new Intent(owner.requireActivity(), SnsMailAddressSettingFragmentActivity.class);
				// The username is passed on as is, even when null or empty. Unlike
				// MailAddressStatusCallback3, no registration check branches on it here.
				intent.putExtra("user_mail_status_user_name", profile.username);
				owner.startActivitySafe(intent);
			} catch (CoreException | JsonParseException e) {
				Logger.logException(e);
				try {
					ToastUtils.showToast(owner.requireActivity(),
							owner.getStringSafe(R.string.msg_sns_server_err_default,
									new Object[] { "err.000" }));
				} catch (CoreException ce) {
					Logger.logException(ce);
				}
			}
		}
	}
}
