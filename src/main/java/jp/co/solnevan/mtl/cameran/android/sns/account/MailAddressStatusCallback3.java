/*
 * Handles the mail address status response for the account menu. It first clears the owner's
 * mailStatusTask; when checkResponse returns true, it only closes progress. Otherwise the verify
 * field is decrypted with TokenStore and parsed as ApiResponseSnsGetMailAddressVerifyDto. A
 * non-empty username counts as a registered address: progress closes and the mail magazine is
 * turned on. An empty username starts the account link check with the owner's
 * accountCheckCallback. Errors from decrypting, parsing or getting the activity close progress and
 * show the default server error toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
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
 * メールアドレス登録状態チェック成功コールバック
 *  
 */
class MailAddressStatusCallback3 implements
		Callback<ApiResponseSnsGetMailAddressStatusDto> {

	final SnsSettingsAccountMenuFragment owner;

	MailAddressStatusCallback3(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseSnsGetMailAddressStatusDto dto) {
		owner.mailStatusTask = null;
		if (owner.checkResponse(dto)) {
			owner.dismissProgress();
		} else {
			try {
				FragmentActivity activity = owner.requireActivity();
				TokenStore store = new TokenStore(activity);
				String decryptedVerify = store.decryptWithEToken(dto.verify);

				JsonParser parser = new JsonParser();
				ApiResponseSnsGetMailAddressVerifyDto profile = parser.fromJson(decryptedVerify,
						ApiResponseSnsGetMailAddressVerifyDto.class);

				// TextUtils.isEmpty treats both null and "" as not registered.
				boolean isRegister = !TextUtils.isEmpty(profile.username);
				if (isRegister) {
					owner.dismissProgress();
					owner.updateMailMagazine(true);
				} else {
					// Progress is left open on this branch while the account check task runs.
					owner.startAccountCheckTask(owner.accountCheckCallback);
				}
			} catch (CoreException | JsonParseException e) {
				Logger.logException(e);
				owner.dismissProgress();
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
