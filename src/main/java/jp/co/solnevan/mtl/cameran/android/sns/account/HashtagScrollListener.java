/*
 * Forwards each scroll to the fragment's onListScrolled and asks for the next page with
 * loadPhotos(false) when the adapter's shouldLoadMore agrees; repeated calls during a running
 * request are ignored by loadPhotos' task guard.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * ハッシュタグ画面のリストスクロールリスナー
 *
 */
class HashtagScrollListener implements AbsListView.OnScrollListener {
	final HashtagPhotosFragment fragment; 
	
	HashtagScrollListener(HashtagPhotosFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 追加読み込みが必要になったら次のデータを取得する
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		fragment.onListScrolled(view, firstVisibleItem);
		if (fragment.adapter.shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
			try {
				fragment.loadPhotos(false);
			} catch (CoreException e) {
				// The failed load is only logged; scrolling continues.
				Logger.error(e);
			}
		}
	}

}
