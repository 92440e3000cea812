/*
 * Sends the user's push and account settings. execute copies the caller's token, device token,
 * four push types, cameranId, cameranPassword and openCameranIdType into a fresh DTO. It then adds
 * the ids token, UUID, locale and OS looked up from the Context, and passes the DTO to
 * executeSafety. getContents sends the first DTO via ApiManageSns.requestSnsPostSettings, and the
 * response reaches the constructor's callback.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostSettingsDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class ApiRequestSnsPostSettingsTask extends
ApiRequestCommonTask<ApiRequestSnsPostSettingsDto, ApiResponseDto> {

    public ApiRequestSnsPostSettingsTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
    }

    /**
     * The int type values are passed through without range checks. Unlike the account-edit task,
     * an empty device token is not replaced by the registration ID here.
     */
    public void execute(String token, String deviceToken, int pushLikeType, int pushCommentType, int pushFollowType, int pushFriendType, String cameranId, String cameranPassword, int openCameranIdType) {
        // Exceptions of type CoreException from building or running the request are logged and swallowed, so
        // the caller is not told of them.
        try {
            //----------- Dto生成
            ApiRequestSnsPostSettingsDto mParam = new ApiRequestSnsPostSettingsDto();
            //パラメータを設定
            mParam.token = token;
            // mContext is inherited from ApiRequestCommonTask and, unlike in the account-edit
            // task, is not checked for null before these lookups.
            mParam.idsToken = CommonTokenInfoManager.getInstance(mContext).getEncodedIdsToken();
            mParam.uuid = UserInfoManager.getInstance(mContext).getUUID();
            mParam.locale = Locale.getDefault().toString();
            mParam.deviceToken = deviceToken;
            mParam.os = DeviceUtil.getOSForAPI();
            mParam.pushLikeType = pushLikeType;
            mParam.pushCommentType = pushCommentType;
            mParam.pushFollowType = pushFollowType;
            mParam.cameranId = cameranId;
            mParam.cameranPassword = cameranPassword;
            mParam.openCameranIdType = openCameranIdType;
            // Field order has no effect, because every field is written before executeSafety runs.
            mParam.pushFriendType = pushFriendType;
            //----------- Dto実行
            executeSafety(mParam);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    protected ApiResponseDto getContents(ApiRequestSnsPostSettingsDto... params) {
        //----------- レスポンス取得
        return ApiManageSns.requestSnsPostSettings(params[0]);
    }

}
