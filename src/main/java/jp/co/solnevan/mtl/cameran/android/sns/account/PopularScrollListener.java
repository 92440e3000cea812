/*
 * Passes each scroll callback's list view and first visible position to the fragment's
 * onListScrolled; scroll-state changes are ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

class PopularScrollListener implements AbsListView.OnScrollListener {
	final PopularPostsFragment fragment;

	PopularScrollListener(PopularPostsFragment fragment) {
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
