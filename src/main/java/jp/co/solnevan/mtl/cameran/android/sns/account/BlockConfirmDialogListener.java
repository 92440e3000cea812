/*
 * Reacts to a tab selection by logging event 5610. It then opens a confirmation dialog with the
 * block-confirm message and a cancel label, targeted at the owning fragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class BlockConfirmDialogListener implements OnTabSelectedListener {
    final TimelineFragment owner;

    BlockConfirmDialogListener(TimelineFragment o) {
        owner = o;
    }

    @Override
    public void onTabSelected(int requestId) {
        Bundle params;
        try {
            EventTracker.trackEventWithOptions(owner.getActivity(), 5610, null);
            params = new Bundle();
            params.putString("message", owner.getString(R.string.msg_sns_block_confirm));
            // dialog_id 4 and mode 3 travel to the dialog in the Bundle. The inappropriate-report
            // dialog uses 2 and 2 instead.
            params.putInt("dialog_id", 4);
            params.putInt("mode", 3);
            params.putString("label_nega", owner.getString(R.string.label_sns_photo_option_cancel));
            CameranDialogFragment.showWithTarget(owner.requireFragmentManager(), owner, params);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
