package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.View;

/**
 * Send button of the tweet dialog: posts the text with the URL suffix and the image.
 */
class TweetSendClickListener implements View.OnClickListener {
    final SnsTwitterTweetActivity activity;

    TweetSendClickListener(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This makes the same call as the keyboard send action. A disabled button gets no clicks,
        // so no repeat post starts while one is pending.
        activity.postTweet(activity.getTweetText(), activity.imageUrl);
    }
}
