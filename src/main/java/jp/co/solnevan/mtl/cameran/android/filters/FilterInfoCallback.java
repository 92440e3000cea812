/*
 * Completes the filter download step. On success it marks the stored filters visible, merges the
 * stored order and switch state into the new list, saves it and passes it to the listener. On
 * failure it reports onFilterError.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * インセンティブAPIで辞書情報(DL情報)を取得するAPIのcallback
 */
class FilterInfoCallback implements Callback<ApiResponseFilterDLDto> {

    final IncentiveManager owner;

    FilterInfoCallback(IncentiveManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseFilterDLDto dto) {
        // Without a listener the response is dropped and nothing is saved.
        if (owner.listener == null) {
            return;
        }

        // setFiltersVisible runs before the merge, so any stored filters feed show = 1 into the
        // merged list.
        if (ApiBaseTask.isSuccess(dto)) {
            // 辞書を表示状態にする
            owner.setFiltersVisible(owner.incentiveIdentifier, true);
            // 保存済みの辞書情報をマージして保存する
            owner.saveFilterInfoMerged(owner.incentiveIdentifier, dto, false);
            this.owner.listener.onFilterInfo(dto);

        } else {
            // 辞書情報のダウンロードに失敗
            this.owner.listener.onFilterError();
        }
    }
}
