/*
 * Forwards each scroll of the notification list to the fragment with the first visible position;
 * changes of scroll state are ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

class NotificationScrollListener implements AbsListView.OnScrollListener {

    final SnsNewsFragment fragment;

    NotificationScrollListener(SnsNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.onListScrolled(view, firstVisibleItem);
    }

}
