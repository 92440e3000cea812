/*
 * On a tap, posts CommentInputFocusRunnable with a 200 ms delay on a Handler for the current
 * thread. The runnable reaches the fragment through this listener's owner field.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;

class FocusInputListener implements OnTabSelectedListener {
    FocusInputListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTabSelected(final int index) {
        new Handler().postDelayed(new CommentInputFocusRunnable(this), 200);
    }

    final SnsCommentFragment owner;
}
