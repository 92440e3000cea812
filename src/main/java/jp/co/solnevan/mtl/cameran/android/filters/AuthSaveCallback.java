/*
 * Receives the incentive registration response. On success, or on the err.018 error code, it
 * records the incentive as authorized, marks its stored filters visible and passes the response to
 * the manager's ApiCallback. Any other outcome goes to that callback's onError. The incentive id
 * used is the one the manager saved when the request was started.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * インセンティブ登録APIのcallback -- 認証登録状況を保存する
 */
class AuthSaveCallback implements Callback<ApiResponseDto> {

    final IncentiveManager owner;

    AuthSaveCallback(IncentiveManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseDto dto) {
        // Without a manager callback nothing happens at all, including the pref write.
        if (owner.callback == null) {
            return;
        }
        if (ApiBaseTask.isSuccess(dto)) {
            // 新規の場合(初見)の場合
            owner.getPrefs().edit().putBoolean(IncentiveManager.KEY_INCENTIVE_AUTH + owner.incentiveIdentifier, true).commit();
            Logger.debug(IncentiveManager.TAG, "saved pref key=%s%d value=%s", IncentiveManager.KEY_INCENTIVE_AUTH, owner.incentiveIdentifier, "true");

            // 辞書を表示状態にする
            owner.setFiltersVisible(owner.incentiveIdentifier, true);

            // With the manager's RetryCallback, this starts the filter-list download.
            this.owner.callback.onSuccess(dto);

        } else if (dto != null && dto.error.code.equals("err.018")) {
            // 既にインセンティブを認証済みの場合
            owner.getPrefs().edit().putBoolean(IncentiveManager.KEY_INCENTIVE_AUTH + owner.incentiveIdentifier, true).commit();

            // 辞書を表示状態にする
            owner.setFiltersVisible(owner.incentiveIdentifier, true);

            // The err.018 branch takes the same steps as success, so the download goes ahead in
            // both cases.
            this.owner.callback.onSuccess(dto);

        } else {
            // エラーを通知
            this.owner.callback.onError(dto);
        }
    }
}
