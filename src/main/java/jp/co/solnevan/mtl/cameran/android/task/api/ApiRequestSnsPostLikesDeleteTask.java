/*
 * Removes a like from a post or a comment: executePost or executeComment fills the DTO through
 * createParam and starts the task with executeSafety, and getContents sends it through
 * ApiManageSns.requestPostLikesDeleteAdd. Unlike the add task, it keeps no user state and logs no
 * activity.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * ライク削除タスク
 */
public class ApiRequestSnsPostLikesDeleteTask extends ApiRequestCommonTask<ApiRequestSnsPostLikesDeleteDto, ApiResponseSnsPostLikeDto> {

    public ApiRequestSnsPostLikesDeleteTask(Context context, AsyncTaskCallback<ApiResponseSnsPostLikeDto> callback) {
        super(context, callback);
    }

    /**
     * Each null identifier is sent as "0"; for example createParam(t, null, "45") gives
     * postIdentifier "0" and commentIdentifier "45". The token is copied unchecked.
     */
    private ApiRequestSnsPostLikesDeleteDto createParam(String token, String postIdentifier, String commentIdentifier) {
        ApiRequestSnsPostLikesDeleteDto param = new ApiRequestSnsPostLikesDeleteDto();
        param.token = token;
        param.postIdentifier = (postIdentifier == null) ? "0" : postIdentifier;
        param.commentIdentifier = (commentIdentifier == null) ? "0" : commentIdentifier;
        return param;
    }

    /**
     * Always sends postIdentifier "0", and only the comment id selects the like.
     */
    public void executeComment(String token, String commentIdentifier) {
        ApiRequestSnsPostLikesDeleteDto param = createParam(token, null, commentIdentifier);
        executeSafety(param);
    }

    /**
     * Always sends commentIdentifier "0", and the post id selects the like.
     */
    public void executePost(String token, String postIdentifier) {
        ApiRequestSnsPostLikesDeleteDto param = createParam(token, postIdentifier, null);
        executeSafety(param);
    }

    @Override
    protected ApiResponseSnsPostLikeDto getContents(ApiRequestSnsPostLikesDeleteDto... params) {
        // Returns the server response as is; only the DTO from the execute methods, params[0], is
        // read.
        return ApiManageSns.requestPostLikesDeleteAdd(params[0]);
    }
}
