/*
 * Hosts three feeds in a FragmentTabHost whose built-in tab strip is hidden, with three header
 * views acting as the tab buttons. Tab index 0 is popular posts, 1 is the trends list and 2 is
 * official posts, in the order the tabs are added, so indices passed to setCurrentTab must keep
 * that order. The chosen tab lives in the static mCurrentTab, which every instance shares, and
 * onResume reapplies it to both the header views and the host. A header click either switches tabs
 * and logs the change, or reloads the child when its tab is already showing. clearData and
 * clearCacheAll reach the children by tag.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.TabSpec;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;

public class SnsPopularTabFragment extends CommonFragment {

	private static final String TAG = SnsPopularTabFragment.class
			.getSimpleName();

	/**
	 * Created in onCreateViewExec and null before that, which setCurrentTab checks for.
	 */
	private FragmentTabHost mTabHost;

	/**
	 * Set to null by dismissGuide, so later dismissals only re-enable the tab widget and the back
	 * key.
	 */
	private RelativeLayout mGuideView;
	private LinearLayout mHeaderBar;
	private View mPopTab;
	private View mLatestTab;
	private View mFamousTab;

	/**
	 * These indices follow the addTab order in onCreateViewExec: pop first, latest second, famous
	 * third.
	 */
	private static final int TAB_INDEX_FAMOUS = 2;
	private static final int TAB_INDEX_POP = 0;
	private static final int TAB_INDEX_LATEST = 1;

	/**
	 * Tags given to newTabSpec; the same strings are compared with getCurrentTabTag in onClickExec
	 * and used as lookup tags in oldTabReload, clearData and clearCacheAll.
	 */
	private final String TAG_TAB_FAMOUS = "famous";
	private final String TAG_TAB_POP = "pop";
	private final String TAG_TAB_LATEST = "latest";

	/** 現在のタブ。デフォルトはFamous */
	private static int mCurrentTab = TAB_INDEX_FAMOUS;

	/**
	 * Tab that onResume restores after it sees the reward-point flag.
	 */
	private final static int DEFAULT_TAB = TAB_INDEX_FAMOUS;
	/**
	 * True between onResume and onPause; onClickExec ignores every click while it is false.
	 */
	private boolean isFront;

	/**
	 * 各タブの切り替え
	 * 
	 * @param tabIndex
	 */
	private void setCurrentTab(int tabIndex) throws calvizo.core.exception.CoreException {
		// Before onCreateViewExec the host is null and the call does nothing. An
		// IllegalStateException from the host is rethrown as CoreException with the same message,
		// so callers catch a single type.
		if (null != mTabHost) {
			try{
				mTabHost.setCurrentTab(tabIndex);
			}catch(IllegalStateException e){
				throw new calvizo.core.exception.CoreException(e.getMessage());
			}
			Logger.debug(TAG, "setCurrentTab index:" + tabIndex);
		}

	}

	private void setSelectedTab(View containerView, boolean isSelected) {
		if (null != containerView) {
			containerView.setSelected(isSelected);
		}
	}

	/**
	 * The tab named by mCurrentTab gets setSelected(false) and the other two get
	 * setSelected(true); an index outside 0 to 2 leaves all three untouched.
	 */
	private void setTab() {

		if (mCurrentTab == TAB_INDEX_FAMOUS) {
			setSelectedTab(mFamousTab, false);
			setSelectedTab(mPopTab, true);
			setSelectedTab(mLatestTab, true);
		} else if (mCurrentTab == TAB_INDEX_POP) {
			setSelectedTab(mFamousTab, true);
			setSelectedTab(mPopTab, false);
			setSelectedTab(mLatestTab, true);
		} else if (mCurrentTab == TAB_INDEX_LATEST) {
			setSelectedTab(mFamousTab, true);
			setSelectedTab(mPopTab, true);
			setSelectedTab(mLatestTab, false);
		}

	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) throws calvizo.core.exception.CoreException {
		Logger.debug(TAG, "onCreateViewExec");
		
		View view = inflater.inflate(R.layout.sns_popular_tab_fragment, container,
				false);

		// setup must run before any addTab; child fragments go into R.id.tab_content_popular
		// through the child fragment manager.
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivityNotNull(),
				getChildFragmentManager(), R.id.tab_content_popular);

		TabSpec popTab = mTabHost
				.newTabSpec(TAG_TAB_POP).setIndicator("");
		mTabHost.addTab(popTab, SnsPopularTimeLineFragment.class, null);

		TabSpec latestTab = mTabHost
				.newTabSpec(TAG_TAB_LATEST).setIndicator("");
		mTabHost.addTab(latestTab, SnsTrendsNewFragment.class, null);

		TabSpec famousTab = mTabHost
				.newTabSpec(TAG_TAB_FAMOUS).setIndicator("");
		mTabHost.addTab(famousTab,
				SnsNewOfficialPostFragment2.class, null);

		// The stock tab strip is hidden; the header bar views below act as the tabs and send their
		// clicks to onClickExec.
		view.findViewById(android.R.id.tabs).setVisibility(View.GONE);

		mHeaderBar = (LinearLayout) view.findViewById(R.id.tab_header_layout);
		mHeaderBar.setVisibility(View.VISIBLE);

		mFamousTab = view.findViewById(R.id.tab_famous);
		mFamousTab.setOnClickListener(this);
		mPopTab = view.findViewById(R.id.tab_pop);
		mPopTab.setOnClickListener(this);
		mLatestTab = view.findViewById(R.id.tab_latest);
		mLatestTab.setOnClickListener(this);

		setTab();

		// The host first opens on a tab other than mCurrentTab, following the cycle famous to pop,
		// pop to latest, latest to famous, and onResume later calls setCurrentTab(mCurrentTab).
		// For example, with mCurrentTab 2 the host opens on index 0 and onResume then moves it to
		// 2.
		switch (mCurrentTab) {
		case TAB_INDEX_FAMOUS:
			setCurrentTab(TAB_INDEX_POP);
			break;
		case TAB_INDEX_POP:
			setCurrentTab(TAB_INDEX_LATEST);
			break;
		case TAB_INDEX_LATEST:
			setCurrentTab(TAB_INDEX_FAMOUS);
			break;
		default:
			break;
		}
		

		return view;
	}

	@Override
	protected void onClickExec(View view) throws calvizo.core.exception.CoreException {
	
		// Clicks that arrive before onResume or after onPause are dropped, and so are clicks made
		// while mAnimationingFlg is set.
		if(!isFront){return;}
		int id = view.getId();
		if (mAnimationingFlg) {
			Logger.debug(TAG, "onClickCancel");
			return;
		}
		Logger.debug(TAG, "onClick");

		boolean isRefresh = false;
		// Read before switching, so it names the tab that was showing when the click arrived.
		String tag = mTabHost.getCurrentTabTag();

		if (id == R.id.tab_famous) {
			Logger.debug(TAG, "onClick_FamousTab");
			// Logged before mCurrentTab changes, so the old tab is recorded as the source.
			stampAsyncTabChanged(mCurrentTab, TAB_INDEX_FAMOUS);
			mCurrentTab = TAB_INDEX_FAMOUS;
			setCurrentTab(TAB_INDEX_FAMOUS);
			setTab();

			// Tapping the tab that is already showing makes that tab's fragment reload; for
			// example, tag "famous" with a famous click sets isRefresh.
			if (TAG_TAB_FAMOUS.equals(tag)) {
				isRefresh = true;

			}
		} else if (id == R.id.tab_pop) {
			Logger.debug(TAG, "onClick_PopTab");
			stampAsyncTabChanged(mCurrentTab, TAB_INDEX_POP);
			mCurrentTab = TAB_INDEX_POP;
			setCurrentTab(TAB_INDEX_POP);
			setTab();

			if (TAG_TAB_POP.equals(tag)) {
				isRefresh = true;

			}
		} else if (id == R.id.tab_latest) {
			Logger.debug(TAG, "onClick_LatestTab");
			stampAsyncTabChanged(mCurrentTab, TAB_INDEX_LATEST);
			mCurrentTab = TAB_INDEX_LATEST;
			setCurrentTab(TAB_INDEX_LATEST);
			setTab();
			if (TAG_TAB_LATEST.equals(tag)) {
				isRefresh = true;
			}
		} else if (id == R.id.guide_layout) {
			dismissGuide();
		}else{
			// Views with any other id are ignored; a guide click dismisses the guide and never
			// triggers a refresh.
			return;
		}
		if(isRefresh){
			oldTabReload(tag);
		}
	}


	/**
	 * Looks up the child by tag and calls reload on it as an SnsTrendsNewFragment. A missing
	 * fragment raises CoreException. A fragment of another class causes a ClassCastException,
	 * which is logged and rethrown as CoreException naming the tag.
	 */
	private void oldTabReload(String tag) throws calvizo.core.exception.CoreException{
        try {
	        SnsTrendsNewFragment fragment = (SnsTrendsNewFragment) getSupportFragmentManagerNotNull().findFragmentByTag(tag);
	        if (null != fragment) {
	            fragment.reload();
	        } else {
	            throw new calvizo.core.exception.CoreException("FragmentManager is null");
	        }
        } catch (ClassCastException e) {
			Logger.logException(e);
			throw new calvizo.core.exception.CoreException(tag + " is not " + SnsTrendsNewFragment.class.getSimpleName());
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}
	
	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		isFront = true;
		try {
			// The reward flag is cleared as soon as it is seen, so the reset to DEFAULT_TAB
			// happens once for each time the flag is set. After that, the header views and the
			// host are both brought in line with mCurrentTab. A CoreException from any step is
			// only logged.
			if (RewardPrefs.isClickUsePointBtn(getAppContext())) {
				RewardPrefs.saveClickUsePointBtn(getAppContext(),false);
				mCurrentTab = DEFAULT_TAB;
			}
			showTabWidget();
			setTab();
			setCurrentTab(mCurrentTab);
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Hides the guide, re-enables the tab widget and the host activity's back key, then drops the
	 * guide reference. The cast assumes the activity is a CommonFragmentActivity.
	 */
	public void dismissGuide() {
		if (null != mGuideView) {
			mGuideView.setVisibility(View.GONE);
		}
		setEnableTabWidget(true);
		((CommonFragmentActivity) getActivityNotNull()).setValidBackKey(true);

		mGuideView = null;
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateExec");
	}

	/**
	 * Clears the cache of each child found by tag, skips any child not yet created, and reloads
	 * none of them. The pop and latest children are cast to CommonPullToRefreshListFragment and
	 * the famous child to SnsNewOfficialPostFragment2. A CoreException from the fragment manager
	 * lookup is logged and skips the remaining steps.
	 */
	public void clearData() {
		try {
			CommonPullToRefreshListFragment popularTimeLineFragment = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_POP);
			if (null != popularTimeLineFragment) {
				popularTimeLineFragment.clearCache();
			}
			CommonPullToRefreshListFragment trendsNewFragment = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_LATEST);
			if (null != trendsNewFragment) {
				trendsNewFragment.clearCache();
			}
			SnsNewOfficialPostFragment2 newOfficialPostFragment = (SnsNewOfficialPostFragment2) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_FAMOUS);
			if (null != newOfficialPostFragment) {
				newOfficialPostFragment.clearCache();
			}

		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Works like clearData, except that the child of the tab in mCurrentTab is reloaded right
	 * after its cache is cleared; the other two children are only cleared.
	 */
	public void clearCacheAll() {
		try {
			CommonPullToRefreshListFragment popularTimeLineFragment = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_POP);
			if (null != popularTimeLineFragment) {
				popularTimeLineFragment.clearCache();
				if (mCurrentTab == TAB_INDEX_POP) {
					popularTimeLineFragment.reload();
				}
			}
			CommonPullToRefreshListFragment trendsNewFragment = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_LATEST);
			if (null != trendsNewFragment) {
				trendsNewFragment.clearCache();
				if (mCurrentTab == TAB_INDEX_LATEST) {
					trendsNewFragment.reload();
				}
			}
			SnsNewOfficialPostFragment2 newOfficialPostFragment = (SnsNewOfficialPostFragment2) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_FAMOUS);
			if (null != newOfficialPostFragment) {
				newOfficialPostFragment.clearCache();
				if (mCurrentTab == TAB_INDEX_FAMOUS) {
					newOfficialPostFragment.reload();
				}
			}

		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Logs a tab switch: the source tab is stored under l.root as its index string, and the target
	 * tab chooses the action id. For famous to pop, the entry is root "2" with POP_POPTABBTN. An
	 * index outside 0 to 2 on either side logs nothing. Re-tapping the tab that is showing is
	 * logged too, with both indices equal.
	 */
	private void stampAsyncTabChanged(int beforeTab, int afterTab) {
		LinkedHashMap<l, String> category = new LinkedHashMap<l, String>();
		switch (beforeTab) {
		case TAB_INDEX_POP:
			category.put(l.root, "0");
			break;
		case TAB_INDEX_LATEST:
			category.put(l.root, "1");
			break;
		case TAB_INDEX_FAMOUS:
			category.put(l.root, "2");
			break;
		default:
			return;
		}

		k actionId;
		if (afterTab == TAB_INDEX_POP) {
			actionId = k.POP_POPTABBTN;
		} else if (afterTab == TAB_INDEX_LATEST) {
			actionId = k.POP_NEWTABBTN;
		} else if (afterTab == TAB_INDEX_FAMOUS) {
			actionId = k.POP_CELEBTABBTN;
		} else {
			return;
		}
		stampAsync(actionId, category, true);
	}
}
