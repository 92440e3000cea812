/*
 * Background task that loads a single timeline entry through CameranApiClient.getSingleTimeline.
 * It uses the fragment's application context and only the first request. TimelineResponseCallback
 * implements the matching callback type for its response.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSingleTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class FetchSingleTimelineTask extends ApiBaseTask {
    FetchSingleTimelineTask(final SnsCommentFragment fragment,
                            final Context ctx,
                            final Callback<ApiResponseSnsTimelinesDto> callback) {
        super(ctx, callback);
        owner = fragment;
    }

    protected ApiResponseSnsTimelinesDto requestSingleTimeline(
            ApiRequestSnsSingleTimelinesDto... requests) {
        // requests[0] needs at least one request. An empty array throws
        // ArrayIndexOutOfBoundsException, and any extra requests are ignored.
        return CameranApiClient.getSingleTimeline(owner.getAppContext(), requests[0]);
    }

    @Override
    protected ApiResponseDto doInBackground(
            final ApiRequestDto[] requests) {
        // The cast needs the array's runtime type to be ApiRequestSnsSingleTimelinesDto[] itself.
        return requestSingleTimeline((ApiRequestSnsSingleTimelinesDto[]) requests);
    }

    final SnsCommentFragment owner;
}
