/*
 * Each time layout passes, copies the list view's width into the fragment's adapter, but only
 * while the adapter's stored width is still zero or less.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

class AdapterWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PopularPostsFragment fragment;

	AdapterWidthListener(PopularPostsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		// Before the first measure the width can be 0, so the check keeps retrying until a
		// positive width sticks; a null adapter is skipped.
		if (null != fragment.adapter && fragment.adapter.getListWidth() <= 0) {
			fragment.adapter.setListWidth(fragment.listView.getWidth());
		}
	}
}
