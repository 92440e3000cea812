/*
 * On a tap, records event 150160 and calls insertMentionText. After 200 ms it runs
 * ReplyCommentFocusRunnable, which scrolls to the end, focuses the field and opens the keyboard.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;

class ReplyCommentListener implements OnTabSelectedListener {
    ReplyCommentListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTabSelected(final int index) {
        owner.trackEvent(150160);
        owner.insertMentionText();
        new Handler().postDelayed(new ReplyCommentFocusRunnable(this), 200);
    }

    final SnsCommentFragment owner;
}
