/*
 * Forwards a block API result to the fragment's handleBlockResult. Only after that handler returns
 * does it clear mBlockTask, so the handler still sees the task reference set.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class BlockResultCallback implements Callback<ApiResponseSnsBlockDto> {

    BlockResultCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseSnsBlockDto resultDto) {
        owner.handleBlockResult(resultDto);
        owner.mBlockTask = null;
    }

    final TimelineFragment owner;
}
