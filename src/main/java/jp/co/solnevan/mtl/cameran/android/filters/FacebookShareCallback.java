/*
 * Interprets the Facebook share response by its numeric status. Status 1 reports success; status 4
 * clears the stored session and reports an OAuth error; any other status or a null result reports
 * a share error. Each outcome goes to the manager's optional SnsCallback. A CoreException raised
 * anywhere in this handling is logged and swallowed, so the callback may not be told.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.task.callback.ResultCallback;

import calvizo.core.exception.CoreException;

class FacebookShareCallback implements ResultCallback<SnsResponseShareDto> {
	final SnsLoginManager controller;

	FacebookShareCallback(SnsLoginManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onResult(SnsResponseShareDto result) {
		try {
			if (result != null) {
				if (result.status == 1) {
					Logger.info(SnsLoginManager.TAG, "Facebook share success");
					// シェア後
					if (controller.callback != null) {
						controller.callback.onFacebookShareSuccess();
					}
				} else if (result.status == 4) {
					Logger.info(SnsLoginManager.TAG, "Facebook share failed");
					// For status 4 the saved session is cleared before the callback is notified.
					SessionStore ss = SessionStore.getInstance(controller.activity);
					ss.clear();
					if (controller.callback != null) {
						// The server message follows the fixed prefix; message "expired" gives
						// "FacebookShareOAuthError:expired".
						controller.callback.onFacebookShareOAuthError("FacebookShareOAuthError:" + result.message);
					}
				} else {
					// The unexpected code is logged through %d, so a status such as 2 shows up in
					// the warning.
					Logger.warning(SnsLoginManager.TAG, "fbSendCallback unknown status:%d", result.status);
					if (controller.callback != null) {
						controller.callback.onFacebookShareError("FacebookShareError:" + result.message);
					}
				}
			} else {
				if (controller.callback != null) {
					// A null result gets its own fixed message, because there is no server message
					// to append.
					controller.callback.onFacebookShareError("FacebookShareError result null");
				}
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}
}
