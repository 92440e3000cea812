/*
 * Connects the pull-to-refresh gesture to the fragment's item reload, so pulling the list reruns
 * onLoginSuccess and its server and inventory queries.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 一覧リフレッシュ
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	final RewardGetPointFragment fragment;

	RefreshListener(RewardGetPointFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		this.fragment.onLoginSuccess();
	}
}
