/*
 * Smoothly scrolls the comment list by the bottom edge of the last visible row, over 100 ms.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class ScrollToLastRunnable implements Runnable {
    ScrollToLastRunnable(final CommentsLoadCallback callback) {
        parent = callback;
    }

    @Override
    public void run() {
        if (parent.owner.mListView != null) {
            final int first = parent.owner.mListView.getFirstVisiblePosition();
            final int last = parent.owner.mListView.getLastVisiblePosition();
            final int visibleCount = last - first;
            // getChildAt takes an index among the visible children, so last minus first picks the
            // last one. With positions 5 to 9 shown, it is child 4.
            final View lastChild = parent.owner.mListView.getChildAt(visibleCount);
            if (lastChild != null) {
                final int bootomPosition = lastChild.getBottom();
                parent.owner.mListView.smoothScrollBy(bootomPosition, 100);
            }
        }
    }

    final CommentsLoadCallback parent;
}
