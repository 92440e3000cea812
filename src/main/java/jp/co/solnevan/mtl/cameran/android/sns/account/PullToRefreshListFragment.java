/*
 * Base for list screens that refresh by pulling down. findListView attaches a PullRefreshListener
 * for this fragment to the layout's listView and exposes the inner ListView. refresh reloads
 * through loadData(false), and closing the progress display also ends the pull-to-refresh state.
 * Subclasses supply loadData, and findListView must run before listView is used.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * プルダウン更新対応のListFragment
 *  
 */
public abstract class PullToRefreshListFragment extends CommonFragment {

	/** プルダウン更新対応ListView */
	private PullToRefreshListView refreshView;

	/** リストView */
	protected ListView listView;

	/**
	 * プルダウンでの更新処理
	 */
	public void refresh() {
		loadData(false);
	}

	@Override
	public void dismissProgress() {
		super.dismissProgress();
		// refreshView stays null until findListView runs, so progress can be dismissed before
		// that.
		if (refreshView != null) {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * プルダウン更新対応ListViewを設定する
	 */
	protected void findListView(View root) {
		refreshView = (PullToRefreshListView) root.findViewById(R.id.listView);
		refreshView.setOnRefreshListener(new PullRefreshListener(this));
		listView = refreshView.getRefreshableView();
	}

	/**
	 * 追加読み込み処理
	 */
	public abstract void loadData(boolean fromMore);
}
