/*
 * Copies the list view's width into the hashtag adapter on global layouts while the stored width
 * is zero or less, so a 0 width from an early layout is retried.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

/**
 * ハッシュタグ画面のリストのViewツリーの変更に対するリスナー
 *
 */
class HashtagLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final HashtagPhotosFragment fragment;

	HashtagLayoutListener(HashtagPhotosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		if (fragment.adapter != null && fragment.adapter.getListWidth() <= 0) {
			fragment.adapter.setListWidth(fragment.listView.getWidth());
		}
	}
}
