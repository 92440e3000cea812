/*
 * Callback for the splash API request that clears the activity's current task reference and
 * schedules SplashDelayedStart. It carries the pending target and the branch flag into that step.
 * The result is never read, so the delayed start runs whether the request succeeded or not.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

class SplashApiCallback implements Callback<ApiResponseDto> {
    final SplashActivity activity;
    final String pendingTarget;
    final boolean openAlternate;

    SplashApiCallback(SplashActivity activity, String pendingTarget, boolean openAlternate) {
        this.activity = activity;
        this.pendingTarget = pendingTarget;
        this.openAlternate = openAlternate;
    }

    @Override
    public void onResult(ApiResponseDto result) {
        activity.currentApiTask = null;
        // The delay is 3000 ms; the no-argument Handler binds to the looper of the calling thread.
        new Handler().postDelayed(new SplashDelayedStart(this), 3000L);
    }
}
