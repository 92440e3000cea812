/*
 * Sends a forgotten password request: the constructor forwards context and callback to
 * ApiRequestCommonTask, and getContents passes the mail check DTO to
 * ApiManageSns.requestForgetPassword and returns its response.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * パスワード忘れた場合タスク
 */
public class ApiRequestSnsForgetPasswordTask extends ApiRequestCommonTask<ApiRequestVerifyEmailCheckMailDto, ApiResponseVerifyEmailCheckMailDto> {

    public ApiRequestSnsForgetPasswordTask(Context context, AsyncTaskCallback<ApiResponseVerifyEmailCheckMailDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseVerifyEmailCheckMailDto getContents(ApiRequestVerifyEmailCheckMailDto... params) {
        // Only params[0] is used; an empty argument array throws ArrayIndexOutOfBoundsException.
        return ApiManageSns.requestForgetPassword(params[0]);
    }

}
