package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Raw ApiBaseTask that sends the first request through CameranApiClient.getLinkId and returns the
 * link response for delivery to the given callback.
 */
class SnsAccountsLinkTask extends ApiBaseTask {
    final SnsFindFriendsFragment owner;

    SnsAccountsLinkTask(SnsFindFriendsFragment owner, Context context, Callback listener) {
        super(context, listener);
        this.owner = owner;
    }

    @Override
    protected ApiResponseDto executeRequest(ApiRequestDto[] requests) {
        return requestAccountsLink(requests);
    }

    protected ApiResponseSnsAccountsLinkDto requestAccountsLink(ApiRequestDto... requests) {
        // Only requests[0] is sent; an empty array throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.getLinkId(requests[0]);
    }
}
