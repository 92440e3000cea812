/*
 * Pull-to-refresh listener for the timeline list. Each refresh forces the owning TimelineFragment
 * to reload. A tracking event is sent first only when mDtoType is 0, and a CoreException from
 * either step is logged instead of thrown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class TimelineRefreshListener implements OnRefreshListener<ListView> {
    /**
     * リフレッシュ時
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        try {

            // ログ送信
            if (outerRef.mDtoType == 0) {
                EventTracker.trackEventWithOptions(outerRef.getActivity(), 1610, null);
            }

            Logger.debug(TimelineFragment.TAG, "onRefresh");

            // Runs for every mDtoType, unlike the tracking event above.
            outerRef.forceRefresh();

        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    final TimelineFragment outerRef;

    TimelineRefreshListener(TimelineFragment fragment) {
        super();
        this.outerRef = fragment;
    }
}
