/*
 * Loads further notice pages when the list is scrolled to its end, while the rows loaded are fewer
 * than the activity's totalCount.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.widget.AbsListView;

class NoticeScrollListener implements AbsListView.OnScrollListener {
    final NoticeActivity activity;
    /**
     * Largest item count a load was already started for, so staying at the same bottom does not
     * request twice.
     */
    private int lastLoadedPosition;

    NoticeScrollListener(NoticeActivity activity) {
        this.activity = activity;
        this.lastLoadedPosition = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Request the next page once the end of the list is reached and more items exist
        if ((totalItemCount < this.activity.totalCount) && (totalItemCount - visibleItemCount == firstVisibleItem)
                && (totalItemCount > this.lastLoadedPosition)) {
            this.lastLoadedPosition = totalItemCount;
            // Assumes 20 items per page: for example, 40 rows loaded gives page 2, and 20 rows
            // gives page 1.
            this.activity.currentPage = (totalItemCount / 20);
            this.activity.requestNotices();
        }
    }
}
