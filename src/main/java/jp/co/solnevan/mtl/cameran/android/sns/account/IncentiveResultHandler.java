/*
 * Handles the filter-info reply that follows a signup step. On success it logs a tracking event
 * chosen by the fragment's current step. On success or failure alike it then calls advanceStep, so
 * a failed request does not hold the signup flow at its current step.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class IncentiveResultHandler implements FilterInfoListener {
    final SnsSignupFragment fragment;

    IncentiveResultHandler(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterInfo(ApiResponseFilterDLDto apiResponseDto) {
        // The incentiveId placeholder is filled with signupStep, the fragment's current step
        // number.
        Logger.b(fragment.TAG, "onIncentiveGetSuccess incentiveId=%d", fragment.signupStep);

        try {
            // FilterEventトラッキング
            LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
            // Steps 4, 5 and 6 map to event ids 4540, 4550 and 4560, each with root set to "1".
            // For example, signupStep 5 sends 4550 and any other step sends nothing.
            switch (fragment.signupStep) {
                case 4:
                    params.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 4540, params);
                    break;

                case 5:
                    params.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 4550, params);
                    break;

                case 6:
                    params.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 4560, params);
                    break;
            }
        } catch (Exception e) {
            // Tracking exceptions are caught and only logged, so advanceStep below still runs.
            Logger.a(e);
        }

        // 通信完了したら次のステップに移る
        fragment.advanceStep();
    }

    @Override
    public void onFilterError() {
        Logger.e(fragment.TAG, "onIncentiveGetFailed incentiveId=%d", fragment.signupStep);

        // 通信完了したら次のステップに移る
        fragment.advanceStep();
    }
}
