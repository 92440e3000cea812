/*
 * Sends a mail address change request: the constructor hands the context and callback to
 * ApiRequestCommonTask, and getContents passes the request DTO to
 * ApiManageSns.requestMailAddressChange and returns its response as the task result.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * メールアドレス変更タスク
 */
public class ApiRequestSnsChangeMailTask extends ApiRequestCommonTask<ApiRequestVerifyEmailCheckMailDto, ApiResponseVerifyEmailCheckMailDto> {

    public ApiRequestSnsChangeMailTask(Context context, AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseVerifyEmailCheckMailDto getContents(ApiRequestVerifyEmailCheckMailDto... params) {
        // Only params[0] is sent and any further arguments are ignored; an empty argument array
        // throws ArrayIndexOutOfBoundsException before any request is made.
        return ApiManageSns.requestMailAddressChange(params[0]);
    }

}
