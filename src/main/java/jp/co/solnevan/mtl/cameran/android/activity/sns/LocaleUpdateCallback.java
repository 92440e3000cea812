/*
 * Callback for the account update call that stores the device locale once the server reports
 * success.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class LocaleUpdateCallback implements Callback<ApiResponseDto> {
    final SnsHomeActivity activity;

    LocaleUpdateCallback(SnsHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponseDto dto) {

        // The task reference is cleared first, whatever the outcome, so the activity no longer
        // sees a task in flight.
        activity.accountTask = null;

        // Only a successful response with prefs present stores Locale.getDefault().toString(), for
        // example "ja_JP".
        if (ApiBaseTask.isSuccess(dto) && activity.prefs != null) {
            activity.prefs.setLocale(Locale.getDefault().toString());
        }
    }
}
