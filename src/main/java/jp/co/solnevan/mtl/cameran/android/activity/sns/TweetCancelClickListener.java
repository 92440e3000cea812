/*
 * Click handler for the tweet screen's cancel button; it only calls finishWithAnimation, so cancel
 * closes the screen the same way as the back key.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.View;

class TweetCancelClickListener implements View.OnClickListener {
	final SnsTwitterTweetActivity activity;

    TweetCancelClickListener(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithAnimation();
    }
}
