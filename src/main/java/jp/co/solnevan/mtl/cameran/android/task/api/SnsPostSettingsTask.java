/*
 * Sends account settings. updateSettings builds an ApiRequestSnsPostSettingsDto from its arguments
 * plus stored values: the ids token from TokenStore, the uuid from UserInfoManager, the default
 * locale and the OS version string. It then hands the request to executeSafety, and callApi passes
 * the first parameter to CameranApiClient.updateSettings. A CoreException is logged rather than
 * thrown to the caller.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostSettingsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.exception.CoreException;

/**
 * アカウント設定で使用
 */
public class SnsPostSettingsTask
extends ApiBaseTask<ApiRequestSnsPostSettingsDto, ApiResponseDto> {

    public SnsPostSettingsTask(Context context, Callback<ApiResponseDto> _callback) {
        super(context, _callback);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestSnsPostSettingsDto... param) {
        // Only param[0] is sent.
        return CameranApiClient.updateSettings(param[0]);
    }

    /**
     * The push types and openCameranIdType are copied as given; no range check happens here.
     */
    public void updateSettings(
            String token, String deviceToken,
            int pushLikeType, int pushCommentType, int pushFollowType, int pushFriendType,
            String cameranId, String cameranPassword,
            int openCameranIdType) {
        // If a CoreException is thrown while the fields are being filled, executeSafety is never
        // reached and the request is dropped after logging.
        try {
            final ApiRequestSnsPostSettingsDto request = new ApiRequestSnsPostSettingsDto();

            request.token = token;
            // Uses the context field inherited from ApiBaseTask, because this class declares none
            // of its own.
            request.idsToken = TokenStore.loadFromPrefs(context).buildIdsToken();
            request.uuid = UserInfoManager.getInstance(context).getOrCreateUuid();
            request.locale = Locale.getDefault().toString();
            request.deviceToken = deviceToken;
            request.os = DeviceUtil.getOsVersionString();
            request.pushLikeType = pushLikeType;
            request.pushCommentType = pushCommentType;
            request.pushFollowType = pushFollowType;
            request.cameranId = cameranId;
            request.cameranPassword = cameranPassword;
            request.openCameranIdType = openCameranIdType;
            request.pushFriendType = pushFriendType;

            executeSafety(request);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }
}
