package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Scroll listener that asks the adapter whether to load the next page and dispatches by the
 * owner's mDtoType (0 home, 1 profile).
 */
class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        outerRef.onListScrolled(view, firstVisibleItem);

        // pageIndex is incremented before the task starts, so the first load-more logs a
        // more_count of 1 when it starts from 0.
        if (outerRef.mAdapter.shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
            outerRef.pageIndex++;
            try {
                switch (outerRef.mDtoType) {
                    case 0:
                        // ログ送信
                        final LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
                        params.put(LogParam.more_count, String.valueOf(outerRef.pageIndex));
                        EventTracker.trackEventWithOptions(outerRef.getActivity(), 1620, params);
                        outerRef.startTimelineTask();
                        break;
                    // For mDtoType 1 the accounts task runs only while the adapter is empty, so
                    // later scrolls never fetch again.
                    case 1:
                        // 初回表示時のみフォローリスト取得
                        if (outerRef.mAdapter.getCount() == 0) {
                            outerRef.startAccountsTask(false, true);
                        }
                        break;
                    default:
                        break;
                }
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // noop
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    LoadMoreScrollListener(TimelineFragment owner) {
        this.outerRef = owner;
    }
}
