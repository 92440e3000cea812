/*
 * Completes signup after account activation. On success it commits the pending tokens, copies the
 * signup response's token, identifier and user id plus the nickname into the session and account
 * stores, and records the SNS linkage. It may then send a header event, and finally sets
 * signupStep to 3 and continues the signup. An unsuccessful result or a CoreException from the
 * stores goes to handleSignupResult.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class SignupCallback implements Callback<ApiResponseDto> {

    final SnsSignupPopup popup;

    SignupCallback(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void onResult(ApiResponseDto result) {
        try {
            if (!ApiBaseTask.isSuccess(result)) {
                popup.handleSignupResult(result);
            } else {
                popup.accountStore.commitTokens();
                // These values come from popup.signupResponse, which SnsSignupCallback sets before
                // starting activation, not from result; this callback relies on that earlier step.
                popup.userKey = popup.signupResponse.token;
                popup.userSession.setDeviceSettingE(popup.signupResponse.token);
                popup.userSession.setDeviceSettingB(popup.signupResponse.identifier);
                popup.accountStore.saveRawKey(popup.signupResponse.userId);
                popup.userSession.setDeviceSettingC(popup.nickname);
                // The profile image path is recorded only when the cached icon file exists.
                if (popup.iconCacheFile != null && popup.iconCacheFile.exists()) {
                    popup.userSession.setProfileUrl(popup.iconCacheFile.getAbsolutePath());
                }
                popup.userSession.setSnsRegister(true);
                        popup.userSession.setSettingStartActivity(2);

                // loginType picks which service is marked as linked; any other value marks
                // neither.
                if ("facebook".equals(popup.loginType)) {
                    popup.userSession.setFirstFacebookCoordination(true); // Facebook連携済みにする
                } else if ("twitter".equals(popup.loginType)) {
                    popup.userSession.setFirstTwitterCoordination(true); // Twitter連携済みにする
                }

                if (!TextUtils.isEmpty(popup.headerType)) {
                    LinkedHashMap<LogParam, String> props = new LinkedHashMap<LogParam, String>();
                    props.put(LogParam.view_type, popup.headerType);
                    EventTracker.trackEventWithOptions(popup.getActivity(), 6580, props);
                }

                // Step 3 is set before continueSignup; it is also the step for which
                // IncentiveGetListener reports the sourceCode.
                popup.signupStep = 3;
                popup.continueSignup();
            }
        } catch (CoreException e) {
            Logger.logException(e);
            popup.handleSignupResult(result);
        }
    }
}
