/*
 * Finishes SNS signup after the activation response. On success it commits the tokens and copies
 * the token, identifier, user id, account name and, if one was downloaded, the icon path into
 * device settings. It then marks the account as SNS-registered, flags the first Facebook or
 * Twitter link according to popup.loginType, and tracks event 6580 when a view type is set.
 * Finally it sets incentiveId 3 and calls onSignupComplete. Any failure or exception goes to
 * onLoginFailed.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

class SignupTwitterCallback implements Callback<ApiResponseDto>{
    final SnsSignupPopup popup;

    SignupTwitterCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        try {
            if(ApiBaseTask.isSuccess(result)) {
                UserInfoManager um = UserInfoManager.getInstance(popup.getContext());

                TokenStore ts = TokenStore.loadFromPrefs(popup.getContext());
                ts.commitTokens();

                // popup.signupResponse must already have been set by SignupFacebookCallback,
                // because it is read here without a null check.
                popup.token = popup.signupResponse.token;

                um.setDeviceSettingE(popup.signupResponse.token);
                um.setDeviceSettingB(popup.signupResponse.identifier);
                ts.saveRawKey(popup.signupResponse.userId);
                um.setDeviceSettingC(popup.accountName);
                // The icon path is stored only when SignupSnsTask left a downloaded file.
                if(popup.tempIconFile != null && popup.tempIconFile.exists()) {
                    um.setProfileUrl(popup.tempIconFile.getAbsolutePath());
                }
                um.setSnsRegister(true);
                um.setSettingStartActivity(2);

                if ("facebook".equals(popup.loginType)){
                    UserInfoManager.getInstance(popup.context).setFirstFacebookCoordination(true);
                } else if ("twitter".equals(popup.loginType)){
                    UserInfoManager.getInstance(popup.context).setFirstTwitterCoordination(true);
                }

                if (StringUtils.isNotEmpty(popup.viewType)){
                    LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                    params.put(LogParam.view_type, popup.viewType);
                    EventTracker.trackEventWithOptions(popup.getContext(), 6580, params);
                }

                // incentiveId 3 later makes SignupRetryCallback send its event with rootValue as
                // root.
                popup.incentiveId = 3;
                popup.onSignupComplete();
            } else {
                popup.onLoginFailed(result);
            }
        } catch (CoreException e) {
            Logger.logException(e);
            popup.onLoginFailed(result);
        }
    }
}
