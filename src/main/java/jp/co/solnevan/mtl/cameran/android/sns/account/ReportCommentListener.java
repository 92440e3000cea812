/*
 * On a tap, records event 150170 and opens a CameranDialogFragment that asks the user to confirm a
 * comment report. The fragment is set as the dialog's target.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ReportCommentListener implements OnTabSelectedListener {
    ReportCommentListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTabSelected(final int index) {
        try {
            owner.trackEvent(150170);
            final Bundle args = new Bundle();
            args.putString("message",
                    owner.getStringSafe(R.string.msg_report_comment_alert));
            args.putInt("dialog_id", 4);
            args.putInt("mode", 2);
            args.putString("label_posi", owner.getStringSafe(
                    R.string.label_sns_photo_option_inappropriate_send_ok));
            // requireFragmentManager throws IllegalStateException when the fragment is not
            // attached. That exception is not a CoreException, so the catch below does not handle
            // it.
            CameranDialogFragment.showWithTarget(owner.requireFragmentManager(), owner, args);
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    final SnsCommentFragment owner;
}
