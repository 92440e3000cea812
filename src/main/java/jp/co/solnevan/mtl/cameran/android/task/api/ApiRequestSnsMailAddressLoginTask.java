/*
 * Logs in with a mail address: the constructor forwards context and callback to
 * ApiRequestCommonTask, and getContents passes the login DTO to
 * ApiManageSns.requestMailAddressLogin and returns its ApiResponseMailAddressLoginDto.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * メールアドレスでログインタスク
 */
public class ApiRequestSnsMailAddressLoginTask extends ApiRequestCommonTask<ApiRequestMailAddressLoginDto, ApiResponseMailAddressLoginDto> {

    public ApiRequestSnsMailAddressLoginTask(Context context, AsyncTaskCallback<ApiResponseMailAddressLoginDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseMailAddressLoginDto getContents(ApiRequestMailAddressLoginDto... params) {
        // Only params[0] is sent; an empty argument array throws ArrayIndexOutOfBoundsException.
        return ApiManageSns.requestMailAddressLogin(params[0]);
    }
}
