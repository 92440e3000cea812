/*
 * Scroll listener for the trends grid. It passes every scroll to the fragment, asks the adapter
 * whether more posts should be loaded, and if so requests the next page, counts it and tracks the
 * count.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.AbsListView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsTrendsScrollListener implements AbsListView.OnScrollListener
{
	final SnsTrendsNewFragment owner;
	
	SnsTrendsScrollListener(SnsTrendsNewFragment owner)
	{
		this.owner = owner;
	}
	
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, before the load-more check.
        owner.onListScrolled(view, firstVisibleItem);

        if (owner.adapter.shouldLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount)) {
            try {
                owner.requestTrends();
                // The count rises on every call that gets this far, whether or not requestTrends
                // started a task (it skips while one is in flight). onLoginSuccess resets it to 0.
                owner.moreCount++;
                
                final LinkedHashMap<LogParam, String> paramMaps = new LinkedHashMap<LogParam, String>();
                paramMaps.put(LogParam.more_count, String.valueOf(owner.moreCount));
                EventTracker.trackEventWithOptions(owner.getActivity(), 2250, paramMaps);
                
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }
    }
}
