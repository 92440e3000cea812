/*
 * Starts loading the next page when the adapter's shouldLoadMore reports that the list has
 * scrolled far enough, choosing the loader from the fragment's list mode.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ListScrollListener implements AbsListView.OnScrollListener {

	final SnsUserListFragment owner;

	ListScrollListener(SnsUserListFragment owner) {

		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// A page of "0" means no cursor has been set yet, or a refresh returned nothing, so
			// scrolling starts no request. Each loader also skips the call while its own task is
			// still running.
			if (!"0".equals(owner.page) && owner.adapter.shouldLoadMore(
					view, firstVisibleItem, visibleItemCount, totalItemCount)) {
				switch (owner.listMode) {
				case 0: /** follow list */
				case 1: /** follower list */
					owner.loadFollowList(false);
					break;

				case 2: /** like user list */
					owner.loadLikeList(false);
					break;
				case 3:
					owner.loadCommentUserList(false);
					break;
				case 4:
					owner.loadCommentLikeList(false);
					break;
				}
			}
		} catch(CoreException e) {
			Logger.error(e);
		}
	}
}
