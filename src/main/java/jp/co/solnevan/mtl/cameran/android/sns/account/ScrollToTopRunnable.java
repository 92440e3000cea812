/*
 * Scrolls the fragment's list back to its first row, and does nothing while the list view is null.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class ScrollToTopRunnable implements Runnable {

    ScrollToTopRunnable(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void run() {
        if (owner.listView != null)
            owner.listView.setSelection(0);
    }

    final TimelineFragment owner;
}
