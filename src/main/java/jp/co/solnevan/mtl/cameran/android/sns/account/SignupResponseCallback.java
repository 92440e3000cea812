/*
 * Completes SNS signup once the activation reply arrives. On success it commits the stored tokens
 * and records the token, identifier and user id from signupResponse, plus the nickname. It keeps
 * the icon path if the temp file exists, marks SNS registration and first-time Facebook or Twitter
 * linkage, logs a tracking event and moves the fragment to step 3. A failed reply, or a
 * CoreException, goes to handleActivateResponse. It reads fragment.signupResponse, which
 * SnsSignupCallback sets before activation.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class SignupResponseCallback implements Callback<ApiResponseDto> {
    final SnsSignupFragment fragment;

    SignupResponseCallback(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseDto apiResponseDto) {
        try {
            if (ApiBaseTask.isSuccess(apiResponseDto)) {
                UserInfoManager userInfoManager = UserInfoManager.getInstance(fragment.getActivity());
                TokenStore tokenStore = TokenStore.loadFromPrefs(fragment.getActivity());

                tokenStore.commitTokens();

                // 端末情報を保持
                fragment.authToken = fragment.signupResponse.token;
                userInfoManager.setDeviceSettingE(fragment.signupResponse.token);
                userInfoManager.setDeviceSettingB(fragment.signupResponse.identifier);
                tokenStore.saveRawKey(fragment.signupResponse.userId);
                userInfoManager.setDeviceSettingC(fragment.nickname);

                // The path is stored only when the temp file exists on disk.
                if (fragment.iconTempFile != null && fragment.iconTempFile.exists()) {
                    userInfoManager.setProfileUrl(fragment.iconTempFile.getAbsolutePath());
                }

                // SNS自動連携後の処理
                userInfoManager.setSnsRegister(true);
                userInfoManager.setSettingStartActivity(2);

                // Any snsType other than these two literals sets neither first-linkage flag.
                if ("facebook".equals(fragment.snsType)) {
                    UserInfoManager.getInstance(fragment.homeActivity).setFirstFacebookCoordination(true);
                } else if ("twitter".equals(fragment.snsType)) {
                    UserInfoManager.getInstance(fragment.homeActivity).setFirstTwitterCoordination(true);
                }

                // FilterEventトラッキング
                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                // screenType 0 sends view_type "9" and every other value sends "10", both with
                // event 6580.
                String expIdParam = (fragment.screenType == 0) ? "9" : "10";
                params.put(LogParam.view_type, expIdParam);
                EventTracker.trackEventWithOptions(fragment.getActivity(), 6580, params);

                // ユーザー登録成功
                fragment.signupStep = 3;
                fragment.proceedStep();
            } else {
                fragment.handleActivateResponse(apiResponseDto);
            }
        } catch (CoreException e) {
            Logger.a(e);
            // The same reply object is handed to the error handler even when CoreException is
            // thrown after a successful test.
            fragment.handleActivateResponse(apiResponseDto);
        }
    }
}
