/*
 * Drives paging from scrolling. On each scroll callback it asks the friends adapter whether more
 * items should load for the visible range. If so, it starts the fragment's find-friends task and
 * logs any CoreException. Scroll-state changes are ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import calvizo.core.exception.CoreException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class FriendListScrollListener implements AbsListView.OnScrollListener {
    final SnsFindFriendsFragment owner;

    FriendListScrollListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (owner.friendsAdapter.shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
            try {
                owner.startFindFriendsTask();
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }
}
