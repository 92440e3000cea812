/*
 * Callback that stores, from an API response, whether number certification is allowed, and logs
 * the stored value.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 番号認証の受付可否を保存するコールバック
 */
class NumberCertificationCallback implements Callback<ApiResponseDto> {

    final SplashActivity activity;

    NumberCertificationCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseDto dto) {
        // The flag is true only when the response is non-null and its status equals
        // SnsConstants.apiVersion; a null response or any other status stores false.
        UserInfoManager uim =
                UserInfoManager.getInstance(activity.getApplicationContext());

        // 番号認証受付フラグを取得（OKなら true）
        boolean saveVutil = (dto != null &&
                SnsConstants.apiVersion.equals(dto.status));
        uim.setAllowNumberCertification(saveVutil);
        Logger.debug(SplashActivity.TAG, "AllowNumberCertification=%s", saveVutil);
    }
}
