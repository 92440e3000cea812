/*
 * Hosts three child screens in a FragmentTabHost whose built-in tab strip is hidden and driven
 * instead by three custom buttons. Host indexes are 0 pop (PopularPostsFragment), 1 latest
 * (SnsTrendsNewFragment) and 2 famous (OfficialPostsFragment). The static currentTabIndex is
 * shared by every instance: button presses and onResume set it, onDestroy resets it to 0, and it
 * decides both the selected tab and the button highlight. The buttons register this fragment as
 * their click listener, and onViewReady acts on their ids only between onResume and onPause.
 * Pressing the button of the tab already showing refreshes that child.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class CategoryTabFragment extends CommonFragment {
	private FragmentTabHost tabHost;

	private View famousButton;
	private View popButton;
	private View latestButton;
	private boolean clickEnabled;
	/**
	 * Static, so the chosen tab outlives a single instance until onDestroy resets it.
	 */
	private static int currentTabIndex = 0;
	private static final String TAG = CategoryTabFragment.class.getSimpleName();
	private final String famousTag = "famous";
	private final String popTag = "pop";
	private final String latestTag = "latest";

	/**
	 * Does nothing before createContentView has set tabHost; an IllegalStateException from the
	 * host is rethrown as CoreException for the callers' catch paths.
	 */
	private void selectTab(int index) throws CoreException {
		if (null != tabHost) {
			try {
				tabHost.setCurrentTab(index);
			} catch (IllegalStateException e) {
				throw new CoreException(e.getMessage());
			}
			Logger.debug(TAG, "setCurrentTab index:" + index);
		}
	}

	/**
	 * タブ切り替えのイベントを送信する
	 * 
	 * @param oldTabIndex
	 * @param newTabIndex
	 */
	private void tabFlipEventCollect(int oldTabIndex, int newTabIndex) {
		// Stays -1 only until newTabIndex picks a code; any index outside 0 to 2 returns before
		// sending.
		int eventCode = -1;

		LinkedHashMap<LogParam, String> logMap = new LinkedHashMap<LogParam, String>();

		// The old index becomes the root parameter as text; e.g. moving from 2 to 0 sends code
		// 170010 with root "2".
		switch (oldTabIndex) {
		case 0:
			logMap.put(LogParam.root, "0");
			break;
		case 1:
			logMap.put(LogParam.root, "1");
			break;
		case 2:
			logMap.put(LogParam.root, "2");
			break;
		default:
			return;
		}
		if (newTabIndex == 0) {
			eventCode = 170010;
		} else if (newTabIndex == 1) {
			eventCode = 500001;
		} else if (newTabIndex == 2) {
			eventCode = 170030;
		} else {
			return;
		}
		EventTracker.trackEventWithOptions(getActivity(), eventCode, logMap);
	}

	private void changeSelectStatus(View buttonView, boolean isSelected) {
		if (null != buttonView) {
			buttonView.setSelected(isSelected);
		}
	}

	/**
	 * Throws CoreException both when the child under the tag is not a SnsTrendsNewFragment and
	 * when no child has that tag, so the caller's refresh fails rather than passing silently.
	 */
	private void refreshFragment(String tag) throws CoreException {
		SnsTrendsNewFragment hostFragment = null;
		try {
			hostFragment = (SnsTrendsNewFragment) getChildFragmentManager().findFragmentByTag(tag);
		} catch (ClassCastException e) {
			Logger.error(e);
			throw new CoreException(tag + " is not SnsTrendsNewFragment");
		}

		if (null != hostFragment) {
			hostFragment.refresh();
		} else {
			throw new CoreException("FragmentManager is null");
		}
	}

	/**
	 * Marks every button as selected except the one for currentTabIndex; e.g. index 2 leaves
	 * famous unselected and pop and latest selected.
	 */
	private void onLoginSuccess() {
		if (currentTabIndex == 2) {
			changeSelectStatus(famousButton, false);
			changeSelectStatus(popButton, true);
			changeSelectStatus(latestButton, true);
		} else if (currentTabIndex == 0) {
			changeSelectStatus(famousButton, true);
			changeSelectStatus(popButton, false);
			changeSelectStatus(latestButton, true);
		} else if (currentTabIndex == 1) {
			changeSelectStatus(famousButton, true);
			changeSelectStatus(popButton, true);
			changeSelectStatus(latestButton, false);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		Logger.debug(TAG, "onCreateViewExec");

		View content = inflater.inflate(R.layout.category_tab_layout, container, false);

		tabHost = (FragmentTabHost) content.findViewById(android.R.id.tabhost);
		tabHost.setup(requireActivity(), getChildFragmentManager(), R.id.fragment_content);

		tabHost.addTab(tabHost.newTabSpec(popTag).setIndicator(""), PopularPostsFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(latestTag).setIndicator(""), SnsTrendsNewFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(famousTag).setIndicator(""), OfficialPostsFragment.class, null);

		// The stock tabs are hidden; the custom bar below switches tabs instead.
		content.findViewById(android.R.id.tabs).setVisibility(View.GONE);

		// TabLayout
		content.findViewById(R.id.tab_flagment_pop_bar).setVisibility(View.VISIBLE);
		famousButton = content.findViewById(R.id.category_tab_bar_famous_btn);
		famousButton.setOnClickListener(this);
		popButton = content.findViewById(R.id.category_tab_bar_pop_btn);
		popButton.setOnClickListener(this);
		latestButton = content.findViewById(R.id.category_tab_bar_latest_btn);
		latestButton.setOnClickListener(this);
		onLoginSuccess();
		// Maps currentTabIndex 0 to tab 1, 1 to 2 and 2 to 0; onResume later selects
		// currentTabIndex itself.
		switch (currentTabIndex) {
		case 0:
			selectTab(1);
			break;
		case 1:
			selectTab(2);
			break;
		case 2:
			selectTab(0);
			break;

		default:
			break;
		}

		return content;
	}

	/**
	 * Each child is cleared only if it is already attached; a missing child is skipped.
	 */
	public void refreshAllFragments() {
		PullToRefreshListFragment popFragment = (PullToRefreshListFragment) getChildFragmentManager().findFragmentByTag(popTag);
		if (null != popFragment) {
			popFragment.onPrepareUi();
		}
		PullToRefreshListFragment latestFragment = (PullToRefreshListFragment) getChildFragmentManager().findFragmentByTag(latestTag);
		if (null != latestFragment) {
			latestFragment.onPrepareUi();
		}
		OfficialPostsFragment famousFragment = (OfficialPostsFragment) getChildFragmentManager().findFragmentByTag(famousTag);
		if (null != famousFragment) {
			famousFragment.onPrepareUi();
		}
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateExec");
	}

	@Override
	protected void onViewReady(View content) throws CoreException {

		// Set true in onResume and false in onPause, so presses in other states are dropped.
		if (clickEnabled) {
			// keepAlive is inherited; while it is true, presses are only logged.
			if (keepAlive) {
				Logger.debug(TAG, "onClickCancel");
				return;
			}

			Logger.debug(TAG, "onClick");

			int clickId = content.getId();
			// Read before selectTab, so it still names the tab that was showing; matching it to
			// the pressed button means the same tab was pressed again, which triggers a refresh.
			String currentTabTag = tabHost.getCurrentTabTag();
			if (clickId == R.id.category_tab_bar_famous_btn) {
				Logger.debug(TAG, "onClick_FamousTab");
				// The event is sent before currentTabIndex changes, so it carries the old index as
				// root.
				tabFlipEventCollect(currentTabIndex, 2);
				currentTabIndex = 2;
				selectTab(2);
				onLoginSuccess();
				if (famousTag.equals(currentTabTag)) {
					refreshFragment(currentTabTag);
				}
			} else if (clickId == R.id.category_tab_bar_pop_btn) {
				Logger.debug(TAG, "onClick_PopTab");
				tabFlipEventCollect(currentTabIndex, 0);
				currentTabIndex = 0;
				selectTab(0);
				onLoginSuccess();
				if (popTag.equals(currentTabTag)) {
					refreshFragment(currentTabTag);
				}
			} else if (clickId == R.id.category_tab_bar_latest_btn) {
				Logger.debug(TAG, "onClick_LatestTab");
				tabFlipEventCollect(currentTabIndex, 1);
				currentTabIndex = 1;
				selectTab(1);
				onLoginSuccess();
				if (latestTag.equals(currentTabTag)) {
					refreshFragment(currentTabTag);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// コンテンツが削除し、タグ初期化
		currentTabIndex = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		clickEnabled = false;
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		clickEnabled = true;

		try {
			boolean isClickUsePointBtn = RewardPrefs.isClickUsePointBtn(getAppContext());
			// If the reward flag is set or the user has a non-empty subscription identifier, the
			// flag is cleared so this happens once per set, and the famous tab (index 2) is
			// forced.
			if (isClickUsePointBtn || !TextUtils.isEmpty(UserInfoManager.getInstance(getAppContext()).getRiddSubscriptionShopUserIdentifier())) {
				RewardPrefs.saveClickUsePointBtn(getAppContext(), false);
				currentTabIndex = 2;
			}

			// Buttons and the host are brought back in line with currentTabIndex on every resume;
			// a failing tab switch is logged, not thrown.
			showTabBar();
			onLoginSuccess();
			selectTab(currentTabIndex);
		} catch (CoreException e) {
			Logger.error(e);
		}
	}
}
