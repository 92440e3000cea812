/*
 * Handles the filter info request made during signup: on success it may send a tracking event
 * chosen by the popup's current signupStep, and on success or error alike it advances the popup
 * with skipStep.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class IncentiveGetListener implements FilterInfoListener {

    final SnsSignupPopup popup;

    IncentiveGetListener(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void onFilterInfo(ApiResponseFilterDLDto dto) {
        Logger.debug(popup.TAG, "onIncentiveGetSuccess incentiveId=%d", popup.signupStep);
        // Tracking only happens when the popup has a non-empty sourceCode; the step advances
        // either way.
        if (!TextUtils.isEmpty(popup.sourceCode)) {
            LinkedHashMap<LogParam, String> props = new LinkedHashMap<LogParam, String>();
            // Steps 3 to 6 each send a different event id; step 3 records the sourceCode itself as
            // the root value, while steps 4 to 6 record "1". Any other step sends nothing, so
            // signupStep 2 goes straight to skipStep.
            switch (popup.signupStep) {
                case 3:
                    props.put(LogParam.root, popup.sourceCode);
                    EventTracker.trackEventWithOptions(popup.getActivity(), 4570, props);
                    break;
                case 4:
                    props.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(popup.getActivity(), 4540, props);
                    break;
                case 5:
                    props.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(popup.getActivity(), 4550, props);
                    break;
                case 6:
                    props.put(LogParam.root, "1");
                    EventTracker.trackEventWithOptions(popup.getActivity(), 4560, props);
                    break;
                default:
                    break;
            }
        }

        popup.skipStep();
    }

    public void onFilterError() {
        Logger.error(popup.TAG, "onIncentiveGetFailed incentiveId=%d", popup.signupStep);
        // An error still calls skipStep, so a failed request does not stall the signup sequence.
        popup.skipStep();
    }
}
