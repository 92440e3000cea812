/*
 * Click handler for the Facebook share screen's cancel button; it only calls finishWithAnimation,
 * so cancel closes the screen the same way as the back key.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.View;

class FacebookCancelClickListener implements View.OnClickListener {
    final SnsFacebookShareUrlActivity activity;

    FacebookCancelClickListener(SnsFacebookShareUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithAnimation();
	}
}
