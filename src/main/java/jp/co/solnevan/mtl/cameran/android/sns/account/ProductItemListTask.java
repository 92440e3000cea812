/*
 * Background API task that fetches a product item list through CameranApiClient using the first
 * request DTO. doRequest, the ApiBaseTask hook, narrows the request array type and delegates to
 * fetchProductItemList.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class ProductItemListTask extends ApiBaseTask {

    ProductItemListTask(TimelineFragment timelinefragment, Context context, Callback callback)
    {
        super(context, callback);
        owner = timelinefragment;
    }

    protected ApiResponseRIDDProductItemListDto fetchProductItemList(ApiRequestRIDDProductItemListDto riddReqs[]) {
        // Only the first element is used; an empty array throws ArrayIndexOutOfBoundsException.
        ApiRequestRIDDProductItemListDto riddReq = riddReqs[0];
        return CameranApiClient.getRiddProductItemList(riddReq);
    }


    @Override
    protected ApiResponseDto doRequest(ApiRequestDto request[]) {
        // The cast needs the array object itself to be an ApiRequestRIDDProductItemListDto[] at
        // runtime. An ApiRequestDto[] holding such elements still fails with ClassCastException.
        return fetchProductItemList((ApiRequestRIDDProductItemListDto[])request);
    }

    final TimelineFragment owner;
}
