/*
 * Logs a report event, then opens a confirmation dialog for flagging a photo as inappropriate,
 * with the owning fragment as the dialog's target. The event id and its options depend on whether
 * the fragment shows the home timeline or a profile.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class ReportInappropriateListener implements OnTabSelectedListener {
    final TimelineFragment owner;

    ReportInappropriateListener(TimelineFragment o) {
        owner = o;
    }

    @Override
    public void onTabSelected(int requestId) {
        Bundle params;
        try {
            // The home timeline (mDtoType 0) logs event 1530 with no options; a profile logs 3310 with
            // a view_type of "1" for the user's own profile and "2" otherwise.
            if (owner.mDtoType == 0) {
                EventTracker.trackEventWithOptions(owner.getActivity(), 1530,
                        null);
            } else {
                LinkedHashMap<LogParam, String> sendParams = new LinkedHashMap<LogParam, String>();
                sendParams.put(LogParam.view_type, owner.isOwnProfile() ? "1" : "2");
                EventTracker.trackEventWithOptions(owner.getActivity(), 3310, sendParams);
            }

            params = new Bundle();
            // getStringSafe supplies the title, body and positive label. No negative label is put
            // in the Bundle, unlike the block confirmation, which sets only a negative label.
            params.putString("title", owner.getStringSafe(R.string.label_sns_photo_option_inappropriate));
            params.putString("message", owner.getStringSafe(R.string.msg_sns_photo_option_inappropriate_send_alert_body));
            // dialog_id 2 and mode 2 travel to the dialog in the Bundle; the block confirmation
            // uses 4 and 3.
            params.putInt("dialog_id", 2);
            params.putInt("mode", 2);
            params.putString("label_posi", owner.getStringSafe(R.string.label_sns_photo_option_inappropriate_send_ok));
            CameranDialogFragment.showWithTarget(owner.requireFragmentManager(), owner, params);
        } catch (CoreException e) {
            // A CoreException anywhere in the block is logged. The tracking event may already have
            // been sent even though no dialog appears.
            Logger.error(e);
        }
    }
}
