/*
 * Runs the SNS account uniqueness check through CameranApiClient as an ApiBaseTask and delivers
 * the response to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class ShareAccountUniqueCheckTask extends ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> {

    final SnsShareBaseFragment owner;

    ShareAccountUniqueCheckTask(SnsShareBaseFragment owner, Context context, Callback<ApiResponseDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    /**
     * Only params[0] is sent; further arguments are ignored, and calling with none throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected ApiResponseDto doRequest(ApiRequestSnsAccountUniqueCheckDto... params) {
        // API実行
        return CameranApiClient.checkAccountUnique(params[0]);
    }
}
