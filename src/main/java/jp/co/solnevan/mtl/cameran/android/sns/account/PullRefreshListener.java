/*
 * Forwards a pull-to-refresh gesture on the list to PullToRefreshListFragment.loadData, always
 * passing true; the ListView argument is not used.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * プルダウン更新のリスナークラス
 */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final PullToRefreshListFragment f;
	
	/**
	 * コンストラクタ
	 * @param f PullToRefreshListFragment
	 */
	PullRefreshListener(PullToRefreshListFragment f) {
		this.f = f;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> listView) {
		f.loadData(true);
	}
	
}
