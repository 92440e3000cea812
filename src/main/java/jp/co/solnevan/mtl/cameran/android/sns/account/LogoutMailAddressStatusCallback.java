package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressVerifyDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.lib.json.parser.JsonParser;

import com.google.gson.JsonParseException;

/**
 * Mail address status before a logout: with a registered address the plain logout confirmation
 * shows, without one the warning that offers to register an address first.
 */
class LogoutMailAddressStatusCallback implements Callback<ApiResponseSnsGetMailAddressStatusDto> {
	final SnsSettingsAccountMenuFragment owner;

	LogoutMailAddressStatusCallback(SnsSettingsAccountMenuFragment self) {
		owner = self;
	}

	@Override
	public void onResult(ApiResponseSnsGetMailAddressStatusDto dto) {
		// The task is cleared before any return, so the field never keeps a finished task, even on
		// an error reply.
		owner.mailStatusTask = null;
		owner.dismissProgress();
		// A true result from checkResponse ends here. Only a reply it lets through gets a dialog.
		if (owner.checkResponse(dto)) {
			return;
		}
		try {
			TokenStore store = new TokenStore(owner.requireActivity());
			// The address data arrives encrypted in verify. A decrypt or parse failure shows the
			// retry toast and no dialog.
			String decryptedVerify = store.decryptWithEToken(dto.verify);
			ApiResponseSnsGetMailAddressVerifyDto profile = new JsonParser().fromJson(decryptedVerify,
					ApiResponseSnsGetMailAddressVerifyDto.class);
			// A non-empty username counts as a registered address. A null or empty one selects the
			// warning.
			owner.showLogoutDialog(!TextUtils.isEmpty(profile.username));
		} catch (CoreException | JsonParseException e) {
			Logger.logException(e);
			owner.showRetryToast();
		}
	}
}
