/*
 * Background task that sends a new comment through CameranApiClient.postComment, using only the
 * first request. It passes no context to the client. It extends the generic ApiBaseTask form, so
 * no array cast is needed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PostCommentTask extends
ApiBaseTask<ApiRequestSnsPostCommentDto, ApiResponseDto> {

    PostCommentTask(final SnsCommentFragment fragment,
                    final Context ctx, final Callback<ApiResponseDto> callback) {
        super(ctx, callback);
        owner = fragment;
    }

    protected ApiResponseDto requestPostComment(
            final ApiRequestSnsPostCommentDto... requests) {
        // An empty request array throws ArrayIndexOutOfBoundsException here.
        return CameranApiClient.postComment(requests[0]);
    }

    @Override
    protected ApiResponseDto executeRequest(final ApiRequestSnsPostCommentDto... requests) {
        return requestPostComment(requests);
    }

    final SnsCommentFragment owner;
}
