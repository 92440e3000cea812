/*
 * Removes a like from a post or a comment through CameranApiClient.deleteLike. renewAppToken and
 * unlikeComment each build a request through buildDeleteRequest, which turns a null ID into "0",
 * and then start the task with a one-element array. doRequest narrows that array, and invokeApi
 * sends its first element.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsPostLikesDeleteTask extends ApiBaseTask {

    public SnsPostLikesDeleteTask(Context context, Callback listener) {
        super(context, listener);
    }

    protected ApiResponseSnsPostLikeDto invokeApi(ApiRequestSnsPostLikesDeleteDto... params) {
        return CameranApiClient.deleteLike(params[0]);
    }

    public void renewAppToken(String token, String postIdentifier) {
        // A null comment ID is passed, so e.g. renewAppToken(t, "123") sends postIdentifier "123"
        // and commentIdentifier "0".
        ApiRequestSnsPostLikesDeleteDto requestForSnsToken = buildDeleteRequest(token, postIdentifier, null);
        start(new ApiRequestSnsPostLikesDeleteDto[]{requestForSnsToken});
    }

	private ApiRequestSnsPostLikesDeleteDto buildDeleteRequest(String token, String postIdentifier, String commentIdentifier) {
		ApiRequestSnsPostLikesDeleteDto requestForSnsToken = new ApiRequestSnsPostLikesDeleteDto();
	    requestForSnsToken.token = token;
	    // A null ID is sent as "0"; a caller passing both IDs as null sends two "0" values.
	    requestForSnsToken.postIdentifier = postIdentifier == null ? "0" : postIdentifier;
	    requestForSnsToken.commentIdentifier = commentIdentifier == null ? "0" : commentIdentifier;
		return requestForSnsToken;
	}
	
	@Override
	protected ApiResponseDto doRequest(ApiRequestDto[] params) {
		// The cast works because both entry points create an ApiRequestSnsPostLikesDeleteDto[].
		return invokeApi((ApiRequestSnsPostLikesDeleteDto[])params);
	}
	
	/**
	 * Unlike the comment.
	 * 
	 * @param token
	 * @param commentIdentifier
	 */
	public void unlikeComment(String token, String commentIdentifier) {
        // The mirror of renewAppToken: postIdentifier becomes "0" and commentIdentifier carries
        // the given ID.
        ApiRequestSnsPostLikesDeleteDto requestForSnsToken = buildDeleteRequest(token, null, commentIdentifier);
        start(new ApiRequestSnsPostLikesDeleteDto[]{requestForSnsToken});
	}

}
