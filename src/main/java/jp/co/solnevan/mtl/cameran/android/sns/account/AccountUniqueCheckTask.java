/*
 * Background API task that sends one account-uniqueness check through CameranApiClient and returns
 * the response for ApiBaseTask to pass to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class AccountUniqueCheckTask extends ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto,
        ApiResponseDto> {
    final SnsFindFriendsFragment owner;

    AccountUniqueCheckTask(SnsFindFriendsFragment owner, Context context,
            Callback listener) {
        super(context, listener);
        this.owner = owner;
    }

    @Override
    protected ApiResponseDto executeRequest(ApiRequestSnsAccountUniqueCheckDto[] requests) {
        // Delegates to the varargs helper, which sends only the first request.
        return checkAccountUnique((ApiRequestSnsAccountUniqueCheckDto[]) requests);
    }

    protected ApiResponseDto checkAccountUnique(ApiRequestSnsAccountUniqueCheckDto... requests) {
        // Only requests[0] is sent, so callers must pass at least one request; an empty array
        // throws ArrayIndexOutOfBoundsException and extra elements are ignored.
        return CameranApiClient.checkAccountUnique(requests[0]);
    }
}
