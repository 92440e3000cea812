/*
 * Passes an unblock API result to handleBlockResult, the same handler the block flow uses. It then
 * clears mUnblockTask to drop the finished task reference.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class UnblockResultCallback implements Callback<ApiResponseSnsBlockDto> {

    UnblockResultCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseSnsBlockDto resultDto) {
        owner.handleBlockResult(resultDto);
        owner.mUnblockTask = null;
    }

    final TimelineFragment owner;
}
