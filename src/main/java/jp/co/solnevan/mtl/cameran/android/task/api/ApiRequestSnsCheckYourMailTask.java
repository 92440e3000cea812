/*
 * Sends a mail address check request: the constructor forwards context and callback to
 * ApiRequestCommonTask, and getContents passes the request DTO to
 * ApiManageSns.requestMailAddressCheck and returns its response as the task result.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * メールアドレス確認タスク
 */
public class ApiRequestSnsCheckYourMailTask extends ApiRequestCommonTask<ApiRequestVerifyEmailCheckMailDto, ApiResponseVerifyEmailCheckMailDto> {

    public ApiRequestSnsCheckYourMailTask(Context context, AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseVerifyEmailCheckMailDto getContents(ApiRequestVerifyEmailCheckMailDto... params) {
        // Reads just params[0]; extra arguments are dropped, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return ApiManageSns.requestMailAddressCheck(params[0]);
    }
}
