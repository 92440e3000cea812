/*
 * Fetches the verification state of an email address: the constructor forwards context and
 * callback to ApiRequestCommonTask, and getContents asks ApiManageSns.requestMailAddressStatus
 * with the request DTO and returns the ApiResponseSnsGetMailAddressStatusDto, or null when that
 * call fails with CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Emailアドレスの認証状態を取得する
 */
public class ApiRequestSnsGetMailAddressStatusTask extends ApiRequestCommonTask<ApiRequestSnsMailAddressStatusDto, ApiResponseSnsGetMailAddressStatusDto> {

    public ApiRequestSnsGetMailAddressStatusTask(Context context, AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> callback) {
        super(context, callback);
    }

    /**
     * Only CoreException is caught; any other exception thrown by the request leaves this method
     * unhandled, and an empty params array still throws ArrayIndexOutOfBoundsException outside the
     * try.
     */
    @Override
    protected ApiResponseSnsGetMailAddressStatusDto getContents(ApiRequestSnsMailAddressStatusDto... params) {
        // An exception of type CoreException is logged through Logger.a and turned into a null result. Callers
        // therefore get null rather than an exception.
        try {
            return ApiManageSns.requestMailAddressStatus(params[0]);
        } catch (CoreException e) {
            Logger.logException(e);
            return null;
        }
    }

}
