/*
 * Reloads from page 1 when the list is pulled down. Resetting pageNum first makes onLoginSuccess
 * reset hasNext and makes the page-1 callback rebuild the list. Errors are only logged.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class PointListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final RewardGetPointFragment2 fragment;

    PointListRefreshListener(RewardGetPointFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            // Pull リフレッシュ時はデータを 1 ページ目から取れるようにしておく。
            fragment.pageNum = 1;
            fragment.onLoginSuccess();
        } catch (CoreException e) {
            Logger.log(e);
        }
    }
}
