/*
 * Fetches the user's RIDD status and may promote the local user type as a side effect.
 * requestUserStatus wraps the token in a plain ApiRequestDto and calls executeSafety. callApi
 * delegates to handleUserStatus, which calls CameranApiClient.getRiddUserStatus, updates
 * UserInfoManager when the conditions hold, and returns the response unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.task.api.ridd;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * ユーザの状態の取得
 * 
 */
public class RiddUserStatusTask
extends ApiBaseTask<ApiRequestDto, ApiResponseDto> {

    /**
     * The callback is raw-typed, so the ApiResponseRIDDUserStatusDto subtype can reach it through
     * the ApiResponseDto result.
     */
    public RiddUserStatusTask(Context context, Callback _callback) {
        super(context, _callback);
    }

    public void requestUserStatus(String token) {
        final ApiRequestDto request = new ApiRequestDto();
        request.token = token;
        executeSafety(request);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestDto... param) {
        return handleUserStatus(param);
    }

    /**
     * Protected so that subclasses can reuse the fetch-and-promote step.
     */
    protected ApiResponseRIDDUserStatusDto handleUserStatus(ApiRequestDto... param) {
        ApiResponseRIDDUserStatusDto response = CameranApiClient.getRiddUserStatus(param[0]);

        // The user type is changed only for a successful response with a non-null context;
        // otherwise the response is returned untouched.
        if (isSuccess(response)) {
            if (context != null) {
                UserInfoManager userInfoManager = UserInfoManager.getInstance(context.getApplicationContext());
                // メール認証とアンケート回答が済んでいればユーザー種別を"2"にする
                if (userInfoManager.isLoggedIn() && !userInfoManager.isUserTypeTwo()) {
                    // Both statuses must equal 1. For example, emailStatus 1 with
                    // questionnaireStatus 0 leaves the user type unchanged.
                    if (response.emailStatus == 1 && response.questionnaireStatus == 1) {
                        userInfoManager.setUserType("2");
                    }
                }
            }
        }
        return response;
    }
}
