/*
 * Deletes a comment through CameranApiClient.deleteComment. deleteComment packs the session token,
 * post ID and comment ID into one request DTO and starts the task with a one-element array. The
 * doRequest override forwards that array to invokeApi, which sends only its first element. The
 * task uses the typed form of ApiBaseTask, so the request array and the listener's response are
 * typed.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDeleteDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsCommentDeleteTask extends ApiBaseTask<ApiRequestSnsCommentDeleteDto, ApiResponseDto> {

	public SnsCommentDeleteTask(Context context,
			Callback<ApiResponseDto> listener) {
		super(context, listener);
	}

	protected ApiResponseDto invokeApi(ApiRequestSnsCommentDeleteDto... params) {
		// Only params[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
		return CameranApiClient.deleteComment(params[0]);
	}
	
    /**
     * コメントを削除します。
     * 
     * @param token セッショントークン
     * @param postIdentifier 投稿ID
     * @param commentIdentifier コメントID
     */
    public void deleteComment(String token, String postIdentifier, String commentIdentifier) {
        ApiRequestSnsCommentDeleteDto requestForComment = new ApiRequestSnsCommentDeleteDto();
        requestForComment.token = token;
        requestForComment.postIdentifier = postIdentifier;
        requestForComment.commentIdentifier = commentIdentifier;
        // A one-element typed array keeps params[0] in invokeApi in range.
        start(new ApiRequestSnsCommentDeleteDto[]{requestForComment});
    }

	@Override
	protected ApiResponseDto doRequest(ApiRequestSnsCommentDeleteDto[] params) {
		return invokeApi((ApiRequestSnsCommentDeleteDto[])params);
	}

}
