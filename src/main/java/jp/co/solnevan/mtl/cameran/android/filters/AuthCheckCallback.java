/*
 * Handles a filter download-list response by marking each incentive it lists as authorized and
 * storing the response without merging. A failed request changes nothing.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * インセンティブAPIで認証状況を取得するAPIのcallback -- 認証と辞書情報を保存する
 */
class AuthCheckCallback implements Callback<ApiResponseFilterDLDto> {
    final IncentiveManager owner;

    AuthCheckCallback(IncentiveManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseFilterDLDto dto) {
        // 成功時
        if (ApiBaseTask.isSuccess(dto)) {
            // The whole response is saved once for each listed filter, keyed by that filter's
            // incentive id. With filters for ids 2 and 5, both incentive_auth2 and incentive_auth5
            // become true, and the same JSON is stored under incentive_info2 and incentive_info5.
            for (ApiResponseFilterDLFilterDto filter : dto.filters) {
                // commit() writes synchronously, so the auth flag is stored before the filter info
                // for the same id.
                owner.getPrefs().edit().putBoolean(IncentiveManager.KEY_INCENTIVE_AUTH + filter.incentiveIdentifier, true).commit();
                // 新しい辞書情報をそのまま使う
                owner.saveFilterInfoMerged(filter.incentiveIdentifier, dto, true);
                Logger.warn(IncentiveManager.TAG, "requestHasInsentiveAuthCheckCallback already get incentiveId=%d", filter.incentiveIdentifier);
            }
        }
    }
}
