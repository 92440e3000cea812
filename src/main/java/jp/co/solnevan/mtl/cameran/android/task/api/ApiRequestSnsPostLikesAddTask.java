/*
 * Adds a like to a post or a comment: executePost or executeComment builds the DTO through
 * createParam, which also records the user id and whether the like targets a post, then starts the
 * task with executeSafety. getContents sends the DTO through ApiManageSns.requestPostLikesAdd and,
 * for post likes only, logs a like activity when the response reports success.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityType;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;

/**
 * ライクタスク
 */
public class ApiRequestSnsPostLikesAddTask extends ApiRequestCommonTask<ApiRequestSnsPostLikesAddDto, ApiResponseSnsPostLikeDto> {

    /**
     * User id passed to ActivityLogger; set by createParam, so getContents relies on an execute
     * method having run first.
     */
    private String mUserId;
    /**
     * True when the request has no comment id, that is when commentIdentifier ends up as "0"; set
     * by createParam and read in getContents.
     */
    private boolean mLikePhoto;

    public ApiRequestSnsPostLikesAddTask(Context context, AsyncTaskCallback<ApiResponseSnsPostLikeDto> callback) {
        super(context, callback);
    }

    /**
     * A null identifier is replaced by "0". For example, createParam(t, "123", null, u) gives
     * postIdentifier "123", commentIdentifier "0" and mLikePhoto true.
     */
    private ApiRequestSnsPostLikesAddDto createParam(String token, String postIdentifier, String commentIdentifier, String userId) {
        ApiRequestSnsPostLikesAddDto param = new ApiRequestSnsPostLikesAddDto();
        param.token = token;
        param.postIdentifier = (postIdentifier == null) ? "0" : postIdentifier;
        param.commentIdentifier = (commentIdentifier == null) ? "0" : commentIdentifier;
        mUserId = userId;
        // Derived from the final DTO value, so a null comment id counts the same as an explicit
        // "0".
        mLikePhoto = "0".equals(param.commentIdentifier);
        return param;
    }

    /**
     * Sends postIdentifier "0" and the given comment id; with a non-"0" id mLikePhoto becomes
     * false and no activity is logged.
     */
    public void executeComment(String token, String commentIdentifier, String userId) {
        ApiRequestSnsPostLikesAddDto param = createParam(token, null, commentIdentifier, userId);
        executeSafety(param);
    }

    /**
     * Sends commentIdentifier "0", so mLikePhoto is true and a successful like can be logged.
     */
    public void executePost(String token, String postIdentifier, String userId) {
        ApiRequestSnsPostLikesAddDto param = createParam(token, postIdentifier, null, userId);
        executeSafety(param);
    }

    @Override
    protected ApiResponseSnsPostLikeDto getContents(ApiRequestSnsPostLikesAddDto... params) {
        ApiResponseSnsPostLikeDto res = ApiManageSns.requestPostLikesAdd(params[0]);
        // Checks run left to right and stop at the first false one, so res.likes is read only
        // after isSuccess passes, and likes.result only when likes is non-null; the response is
        // returned whether or not the activity is logged.
        if (mLikePhoto && isSuccess(res) && mContext != null && res.likes != null) {
            // The extra call is skipped unless likes.result equals SnsConstants.flagTrue.
            if (SnsConstants.flagTrue.equals(res.likes.result)) {
                ActivityLogger.logActivity(mContext, mUserId, params[0].postIdentifier, ActivityType.like);
            }
        }

        return res;
    }

}
