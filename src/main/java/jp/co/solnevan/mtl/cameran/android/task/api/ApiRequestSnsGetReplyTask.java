/*
 * Fetches the list of users for a reply: the constructor forwards context and callback to
 * ApiRequestCommonTask, and getContents sends the reply user list DTO through
 * ApiManageSns.requestGetReplyUserList and returns the ApiResponseSnsReplyUsersDto.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * レプライのユーザ取得タスク
 */
public class ApiRequestSnsGetReplyTask extends ApiRequestCommonTask<ApiRequestSnsReplyUserListDto, ApiResponseSnsReplyUsersDto> {

    public ApiRequestSnsGetReplyTask(Context context, AsyncTaskCallback<ApiResponseSnsReplyUsersDto> callback) {
        super(context, callback);
    }

    @Override
    protected ApiResponseSnsReplyUsersDto getContents(ApiRequestSnsReplyUserListDto... params) {
        // Reads only params[0]; further arguments are ignored.
        return ApiManageSns.requestGetReplyUserList(params[0]);
    }

}
