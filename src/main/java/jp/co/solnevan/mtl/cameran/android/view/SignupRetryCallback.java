/*
 * Finishes the incentive step of the signup popup once filter information arrives or fails. On
 * success, if the popup has a non-empty rootValue, it sends one tracking event chosen by
 * popup.incentiveId before finishing. On error it only logs. Both paths end in
 * popup.finishIncentive.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

class SignupRetryCallback implements FilterInfoListener {
    final SnsSignupPopup popup;

    SignupRetryCallback(SnsSignupPopup popup){
        this.popup = popup;
    }

    @Override
    public void onFilterInfo(ApiResponseFilterDLDto result) {
        Logger.logDebug(popup.TAG, "onIncentiveGetSuccess incentiveId=%d", popup.incentiveId);

        // rootがある場合、incentiveIdごとのイベントを送信
        if(StringUtils.isNotEmpty(popup.rootValue)) {
            try {
                LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                // Incentive ids 3 to 6 each map to their own event number. Id 3 sends rootValue as
                // root, while ids 4, 5 and 6 send root as "1"; any other id sends nothing. For
                // example, incentiveId 4 sends event 4540 with root "1".
                switch (popup.incentiveId) {
                    case 3:
                        params.put(LogParam.root, popup.rootValue);
                        EventTracker.trackEventWithOptions(popup.getContext(), 4570, params);
                        break;

                    case 4:
                        params.put(LogParam.root, "1");
                        EventTracker.trackEventWithOptions(popup.getContext(), 4540, params);
                        break;

                    case 5:
                        params.put(LogParam.root, "1");
                        EventTracker.trackEventWithOptions(popup.getContext(), 4550, params);
                        break;

                    case 6:
                        params.put(LogParam.root, "1");
                        EventTracker.trackEventWithOptions(popup.getContext(), 4560, params);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Tracking failures are logged and swallowed so that finishIncentive still runs.
                Logger.logException(e);
            }
        }

        popup.finishIncentive();
    }

    @Override
    public void onFilterError() {
        // No tracking event is sent on this path.
        Logger.logError(popup.TAG, "onIncentiveGetFailed incentiveId=%d", popup.incentiveId);
        popup.finishIncentive();
    }
}
