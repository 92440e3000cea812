package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Fetches friend suggestions for SnsFindAddFriendFragment. It sends the first request through
 * CameranApiClient with the fragment's app context and returns the response to the given callback.
 */
class SnsSuggestionTask extends ApiBaseTask {
    final SnsFindAddFriendFragment fragment;

    SnsSuggestionTask(SnsFindAddFriendFragment fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    @Override
    protected ApiResponseDto executeRequest(ApiRequestDto[] requests) {
        // The cast needs the array's runtime type to be ApiRequestSnsSuggestionDto[]; a plain
        // ApiRequestDto[] throws ClassCastException even when its elements are suggestion
        // requests.
        return requestSuggestions((ApiRequestSnsSuggestionDto[]) requests);
    }

    protected ApiResponseSnsSuggestionDto requestSuggestions(ApiRequestSnsSuggestionDto...
            requests) {
        // Only requests[0] is sent, and fragment supplies the context for the call.
        return CameranApiClient.getFriendSuggestions(fragment.getAppContext(), requests[0]);
    }
}
