/*
 * Removes a user block: the constructor forwards context and callback to ApiRequestCommonTask, and
 * getContents sends the block user DTO through ApiManageSns.requestDeleteBlockUser and returns its
 * ApiResponseSnsBlockDto.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * ブロック解除タスク
 */
public class ApiRequestSnsDeleteBlockUserTask extends ApiRequestCommonTask<ApiRequestSnsBlockUserDto, ApiResponseSnsBlockDto> {

    public ApiRequestSnsDeleteBlockUserTask(Context context, AsyncTaskCallback<ApiResponseSnsBlockDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseSnsBlockDto getContents(ApiRequestSnsBlockUserDto... params) {
        // Only the first DTO is sent; an empty argument array throws
        // ArrayIndexOutOfBoundsException.
        return ApiManageSns.requestDeleteBlockUser(params[0]);
    }

}
