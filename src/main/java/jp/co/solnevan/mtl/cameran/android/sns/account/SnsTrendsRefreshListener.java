/*
 * Pull-to-refresh listener for the trends fragment: it logs and tracks the gesture, then reloads
 * from the first page through onLoginSuccess. A CoreException from starting the request is only
 * logged; the spinner is stopped by the fragment's onResult.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsTrendsRefreshListener implements OnRefreshListener<ListView>
{
	final SnsTrendsNewFragment owner;
	
	SnsTrendsRefreshListener(SnsTrendsNewFragment owner)
	{ 
		this.owner = owner;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
		    Logger.logWithTag(SnsTrendsNewFragment.TAG, "onRefresh");
		    
            EventTracker.trackEventWithOptions(owner.getActivity(),
            		2240, null);

		    owner.onLoginSuccess();
		} catch (CoreException e) {
		    Logger.logException(e);
		}
	}
}
