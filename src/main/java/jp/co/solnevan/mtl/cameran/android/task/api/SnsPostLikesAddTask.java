/*
 * Registers a like on a post or a comment through CameranApiClient.addLike, and for post likes
 * also records an activity. likePost and likeComment both go through buildLikeRequest, which turns
 * a null ID into "0" and stores isPostLike and activityUserId on the task. invokeApi reads those
 * fields after the client call, so a build step must run before start.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityType;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * いいねを登録する非同期タスクです。
 *
 */
public class SnsPostLikesAddTask extends ApiBaseTask {

    /**
     * 投稿に対するいいねかどうか
     */
    private boolean isPostLike;
    /**
     * ユーザのID
     */
    private String activityUserId;
    
    /**
     * コンストラクタです。<p>
     * @param context コンテキスト
     * @param listener リスナー
     */
    public SnsPostLikesAddTask(Context context, Callback listener) {
        super(context, listener);
    }

    protected ApiResponseSnsPostLikeDto invokeApi(ApiRequestSnsPostLikesAddDto... params) {
        // API呼び出しを行う
        ApiResponseSnsPostLikeDto response = CameranApiClient.addLike(params[0]);
        // 投稿に対するいいねをアクティビティとして送信する
        if (isPostLike && isSuccess(response)
                && context != null && response.likes != null &&
                SnsConstants.flagTrue.equals(response.likes.result)) {
            // An activity is logged only when all five conditions hold; response.likes is checked
            // for null before its result is read. The post ID comes from the sent request, not
            // from the response.
            ActivityLogger.logActivity(context, activityUserId, params[0].postIdentifier, ActivityType.like);
        }
        return response;
    }

    /**
     * 投稿に対するいいねを登録します。<p>
     * @param token セッショントークン
     * @param postIdentifier 投稿ID
     * @param activityUserId 通知の対象となるユーザ
     */
    public void likePost(String token, String postIdentifier, String activityUserId) {
        // A null comment ID becomes "0", so isPostLike is true; e.g. likePost(t, "123", u) sends
        // postIdentifier "123" and commentIdentifier "0".
        ApiRequestSnsPostLikesAddDto params = buildLikeRequest(token, postIdentifier, null, activityUserId);
        start(new ApiRequestSnsPostLikesAddDto[]{params});
    }

    private ApiRequestSnsPostLikesAddDto buildLikeRequest(String token, String postIdentifier, String commentIdentifier, String activityUserId) {
        ApiRequestSnsPostLikesAddDto params = new ApiRequestSnsPostLikesAddDto();
        params.token = token;
        params.postIdentifier = postIdentifier == null ? "0" : postIdentifier;
        params.commentIdentifier = commentIdentifier == null ? "0" : commentIdentifier;
        this.activityUserId = activityUserId;
        // A request counts as a post like exactly when the comment ID ends up "0", whether the
        // caller passed null or "0".
        this.isPostLike = "0".equals(params.commentIdentifier);
        return params;
    }

    /**
     * コメントに対するいいねを登録します。<p>
     * @param token セッショントークン
     * @param commentIdentifier コメントID
     * @param activityUserId 通知の対象となるユーザ
     */
    public void likeComment(String token, String commentIdentifier, String activityUserId) {
        // e.g. likeComment(t, "45", u) sends postIdentifier "0" and commentIdentifier "45", so no
        // activity is logged; a null comment ID would instead make it a post like.
        ApiRequestSnsPostLikesAddDto params = buildLikeRequest(token, null, commentIdentifier, activityUserId);
        start(new ApiRequestSnsPostLikesAddDto[]{params});
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The array's runtime type must be ApiRequestSnsPostLikesAddDto[] or this cast throws
		// ClassCastException.
		return invokeApi((ApiRequestSnsPostLikesAddDto[])params);
	}
}
