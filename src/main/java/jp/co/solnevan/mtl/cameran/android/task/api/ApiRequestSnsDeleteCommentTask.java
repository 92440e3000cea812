/*
 * Deletes one comment on a post: execute packs the token and the two identifiers into a comment
 * delete DTO and starts the task through executeSafety, after which getContents sends that DTO
 * through ApiManageSns.requestDeleteComment and returns the plain ApiResponseDto.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDeleteDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * コメント削除タスク
 */
public class ApiRequestSnsDeleteCommentTask extends ApiRequestCommonTask<ApiRequestSnsCommentDeleteDto, ApiResponseDto> {

    public ApiRequestSnsDeleteCommentTask(Context context, AsyncTaskCallback<ApiResponseDto> callback) {
        super(context, callback);
    }

    /**
     * Builds the request from its three strings as given, with no null or empty checks, so
     * whatever the caller passes reaches the server.
     */
    public void execute(String token, String postIdentifier, String commentIdentifier) {
        ApiRequestSnsCommentDeleteDto param = new ApiRequestSnsCommentDeleteDto();
        param.token = token;
        param.postIdentifier = postIdentifier;
        param.commentIdentifier = commentIdentifier;
        executeSafety(param);
    }

    @Override
    protected ApiResponseDto getContents(ApiRequestSnsCommentDeleteDto... params) {
        // Receives the single DTO built by execute, so params[0] is the only element read.
        return ApiManageSns.requestDeleteComment(params[0]);
    }

}
