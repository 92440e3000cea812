/*
 * Text watcher for the tweet field. On each change it shows the characters left and enables the
 * send button only while the text fits.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.text.Editable;
import android.text.TextWatcher;

class TweetTextWatcher implements TextWatcher {
    final SnsTwitterTweetActivity activity;

    TweetTextWatcher(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // テキストが変わったら文字数を再カウントする
        int remaining = activity.remainingChars - s.length();
        activity.countTextView.setText(String.valueOf(remaining));

        // カウントが0以上であればSendボタンを押せるようにする
        if (remaining >= 0 && count < 140) {
            activity.sendButton.setEnabled(true);
        } else {
            activity.sendButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
