/*
 * Fetches the SNS link id through CameranApiClient.getLinkId as an ApiBaseTask and passes the
 * response to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

class SnsAccountLinkTask extends ApiBaseTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> {

    final SnsShareBaseFragment owner;

    SnsAccountLinkTask(SnsShareBaseFragment owner, Context context, Callback<ApiResponseSnsAccountsLinkDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    /**
     * Only params[0] is sent; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected ApiResponseSnsAccountsLinkDto doRequest(ApiRequestDto... params) {
        // API実行
        return CameranApiClient.getLinkId(params[0]);
    }
}
