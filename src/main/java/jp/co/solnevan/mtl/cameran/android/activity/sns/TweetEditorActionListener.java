package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send action posts the tweet, as the send button does.
 */
class TweetEditorActionListener implements TextView.OnEditorActionListener {
    final SnsTwitterTweetActivity activity;

    TweetEditorActionListener(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only while sending is allowed (the text fits in a tweet).
        if (actionId == EditorInfo.IME_ACTION_SEND && activity.sendButton.isEnabled()) {
            activity.postTweet(activity.getTweetText(), activity.imageUrl);
            // Returning true consumes the action, so the keyboard does no further handling of it.
            return true;
        }
        // Other actions, and a send while the button is disabled, fall through to the default
        // handling.
        return false;
    }
}
