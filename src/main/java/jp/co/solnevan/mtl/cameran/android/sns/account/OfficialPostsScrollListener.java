/*
 * Passes each list scroll, with the first visible item index, to the fragment's onListScrolled.
 * Changes in scroll state are ignored.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

class OfficialPostsScrollListener implements AbsListView.OnScrollListener {

	final OfficialPostsFragment fragment;
	
	OfficialPostsScrollListener(OfficialPostsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing.
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		fragment.onListScrolled(view, firstVisibleItem);
	}

}
