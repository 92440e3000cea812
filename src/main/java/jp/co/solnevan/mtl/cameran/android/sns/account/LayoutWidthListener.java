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
        // The width is pushed only while the adapter exists and isRefreshVisible() returns zero or
        // less.
        if (owner.commentAdapter != null && owner.commentAdapter.isRefreshVisible() <= 0) {
            owner.commentAdapter.setHeaderCount(owner.listView.getWidth());
        }
    }

    final SnsCommentFragment owner;
}
