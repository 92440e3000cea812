/*
 * Subscribes to a RIDD product item by passing the first request to
 * CameranApiClient.subscribeRiddProductItem inside the ApiBaseTask flow, and the ApiResponseDto
 * goes to the callback. The class has no builder method, so callers must construct the
 * ApiRequestRIDDProductItemSubscriptionDto themselves and start the task through the base class.
 */
package jp.co.solnevan.mtl.cameran.android.task.api.ridd;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemSubscriptionDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * 購読用のRIDD商品情報
 * 
 */
public class RiddProductItemSubscriptionTask
extends ApiBaseTask<ApiRequestRIDDProductItemSubscriptionDto, ApiResponseDto> {

    public RiddProductItemSubscriptionTask(Context context, Callback<ApiResponseDto> _callback) {
        super(context, _callback);
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestRIDDProductItemSubscriptionDto... param) {
        // Any parameters after param[0] are ignored.
        return CameranApiClient.subscribeRiddProductItem(param[0]);
    }
}
