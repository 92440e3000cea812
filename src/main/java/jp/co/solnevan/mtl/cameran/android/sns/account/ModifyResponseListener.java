/*
 * Handles the reply to the account-modify request. A reply whose status equals
 * SnsConstants.apiVersion counts as success. On success the current findMode's setting is marked
 * as modified and the next step starts: a friend search for Facebook or Twitter, or a contact scan
 * for the phone book. Otherwise the error is shown and, for Facebook or Twitter, the provider's
 * follow-up runs with false. The task field is cleared either way.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ModifyResponseListener implements Callback<ApiResponseDto> {
    final SnsFindFriendsFragment owner;

    ModifyResponseListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto response) {
        if (null != response && SnsConstants.apiVersion.equals(response.status)) {
            Logger.debug(SnsFindFriendsFragment.logTag, "modify success mode=%d", owner.findMode);
            try {
                // Whether the user was logged in is read once, before the switch, and decides
                // whether the action log is sent with root "2".
                boolean skipFlg = owner.userSettings.isLoggedIn();
                // 保存に成功したら次の処理へ
                switch (owner.findMode) {
                    // For modes 1 and 2 the order is: save the flag, start the search, run the
                    // action code (4 for Facebook, 5 for Twitter), then send the log. The log with
                    // root 2 is sent only when skipFlg is true.
                    case 1: // Facebook
                        owner.userSettings.setSnsFacebookModifyAccounts(true);
                        owner.startFindFriendsTask();
                        owner.runActionForCode(4);
                        if (skipFlg) {
                            LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
                            options.put(LogParam.root, "2");
                            owner.sendActionLog(4, options);
                        }
                        break;
                    case 2: // Twitter
                        owner.userSettings.setSnsTwitterModifyAccounts(true);
                        owner.startFindFriendsTask();
                        owner.runActionForCode(5);
                        if (skipFlg) {
                            LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
                            options.put(LogParam.root, "2");
                            owner.sendActionLog(5, options);
                        }
                        break;
                    // Mode 3 starts a contact scan and sends no action log. Any other mode does
                    // nothing on success.
                    case 3: // 電話帳
                        owner.userSettings.setSnsContactModifyAccounts(true);
                        owner.startContactScan();
                        break;
                }
            } catch (CoreException e) {
                // A CoreException skips the remaining steps of the case. The task field is still
                // cleared below.
                Logger.error(e);
            }
        } else {
            Logger.debug(SnsFindFriendsFragment.logTag, "modify failed mode=%d", owner.findMode);
            // A reply carrying an error object goes to handleApiError. A null reply, or one with
            // no error, shows the retry toast.
            if (null != response && null != response.error) {
                owner.handleApiError(response.error);
            } else {
                // サーバーエラーの場合
                owner.showRetryToast();
            }
            // Mode 3 has no follow-up on failure.
            if (owner.findMode == 1) {
                owner.runFacebookFollowUp(false);
            } else if (owner.findMode == 2) {
                owner.runTwitterFollowUp(false);
            }
        }

        // Reached on every path, because the CoreException is caught inside the success branch.
        owner.modifyAccountTask = null;
    }
}
