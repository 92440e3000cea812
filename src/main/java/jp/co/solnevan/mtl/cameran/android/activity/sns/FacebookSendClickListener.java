/*
 * Send-button handler that reads the comment field and passes it to share, whose sent flag stops a
 * second tap from posting twice.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.View;

class FacebookSendClickListener implements View.OnClickListener {
    final SnsFacebookShareUrlActivity activity;

    FacebookSendClickListener(SnsFacebookShareUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.share(activity.getComment());
	}
}
