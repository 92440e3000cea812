/*
 * Background task that fetches comments through CameranApiClient.getComments. It uses the
 * fragment's application context and only the first request in the array. The callback is handed
 * on to ApiBaseTask.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class FetchCommentsTask extends ApiBaseTask {
    FetchCommentsTask(final SnsCommentFragment fragment, final Context ctx,
                      final Callback<ApiResponseSnsCommentsDto> callback) {
        super(ctx, callback);
        owner = fragment;
    }

    protected ApiResponseSnsCommentsDto requestComments(
            ApiRequestSnsCommentDto... requests) {
        return CameranApiClient.getComments(owner.getAppContext(), requests[0]);
    }

    @Override
    protected ApiResponseDto doInBackground(final ApiRequestDto[] requests) {
        // The array cast needs the runtime array to be an ApiRequestSnsCommentDto[]. A plain
        // ApiRequestDto[], even one holding such elements, throws ClassCastException.
        return requestComments((ApiRequestSnsCommentDto[]) requests);
    }

    final SnsCommentFragment owner;
}
