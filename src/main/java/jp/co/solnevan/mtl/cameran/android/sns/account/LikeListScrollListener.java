/*
 * Passes scroll events from the liked-photo list to LikePictureListFragment and, when the adapter
 * says more rows are needed, asks the fragment to load the next page; scroll state changes are
 * ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class LikeListScrollListener implements AbsListView.OnScrollListener {
    final LikePictureListFragment fragment;
    
    LikeListScrollListener(LikePictureListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        fragment.onListScrolled(view, firstVisibleItem);
        // loadPosts(false) continues after the last held post, and it does nothing while a request
        // is already running, so the many scroll callbacks near the end start only one request at
        // a time.
        if (fragment.adapter.shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
            try {
                fragment.loadPosts(false);
            } catch (CoreException e) {
                // A failure to start loading is only logged; a later scroll event can try again.
                Logger.error(e);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 何もしない
    }
}
