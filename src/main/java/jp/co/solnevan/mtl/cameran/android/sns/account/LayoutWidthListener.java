package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

/**
 * Relays each global layout pass to the comment adapter, so the adapter can pick up the list's
 * current width.
 */
class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    LayoutWidthListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // The width is pushed only while the adapter exists and getHeaderCount() returns zero or
        // less.
        if (owner.mCommentAdapter != null && owner.mCommentAdapter.getHeaderCount() <= 0) {
            owner.mCommentAdapter.setHeaderCount(owner.mListView.getWidth());
        }
    }

    final SnsCommentFragment owner;
}
