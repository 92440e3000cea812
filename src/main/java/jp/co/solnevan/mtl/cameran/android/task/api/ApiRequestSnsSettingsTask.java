/*
 * Fetches the user's settings. execute wraps the token in a fresh DTO for executeSafety, and
 * getContents returns ApiManageSns.requestSnsSettings for the first DTO as an
 * ApiResponseSnsSettingsDto, which the callback receives.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

public class ApiRequestSnsSettingsTask extends
ApiRequestCommonTask<ApiRequestSnsSettingsDto, ApiResponseSnsSettingsDto> {

    public ApiRequestSnsSettingsTask(Context context, AsyncTaskCallback<ApiResponseSnsSettingsDto> callback) {
        super(context, callback);
    }

    /**
     * The token is sent as given, with no fallback to a stored app token.
     */
    public void execute(String token) {

        //----------- Dto生成
        ApiRequestSnsSettingsDto mParam = new ApiRequestSnsSettingsDto();
        //パラメータを設定
        mParam.token = token;
        //----------- Dto実行
        executeSafety(mParam);
    }

    /**
     * Only params[0] is read, in the background step.
     */
    @Override
    protected ApiResponseSnsSettingsDto getContents(ApiRequestSnsSettingsDto... params) {
        //----------- レスポンス取得
        return ApiManageSns.requestSnsSettings(params[0]);
    }

}
