/*
 * Links registration to download. On success it calls loadFilters with the token, incentive id and
 * listener the manager saved; on error it calls the listener's onFilterError.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Callback after the incentive registration API
 */
class RetryCallback implements ApiCallback {
    final IncentiveManager owner;

    RetryCallback(IncentiveManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ApiResponseDto dto) {
        // 辞書情報のダウンロードへ
        owner.loadFilters(owner.token, owner.incentiveIdentifier, owner.listener);
    }

    @Override
    public void onError(ApiResponseDto dto) {
        // Registration failures reach the listener through the same method as download failures.
        owner.listener.onFilterError();
    }
}
