/*
 * Hosts two SnsNewsListFragment tabs in a FragmentTabHost whose own tab strip is hidden, and
 * switches between them with two separate buttons. The follow tab (view_type 1) is added first at
 * index 0, and the notification tab (view_type 0) second at index 1. mCurrentTab remembers the
 * chosen tab across view recreation and onResume applies it, while isFront limits clicks to the
 * time between onResume and onPause. Tapping the button of the tab already shown reloads that tab.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SnsNewsFragment extends CommonFragment {

	/**
	 * True only between onResume and onPause; onClickExec ignores clicks at other times.
	 */
	private boolean isFront;

	private Button mFollowingButton;
	private Button mNotificationButton;

	private FragmentTabHost mTabHost;

	private int mCurrentTab;

	/**
	 * These indexes match the order of the addTab calls in onCreateViewExec.
	 */
	private final int TAB_INDEX_FOLLOWING = 0;
	private final int TAB_INDEX_NOTIFICATION = 1;

	private final String TAG_TAB_FOLLOW = "フォロー";
	private final String TAG_TAB_NOTIFICATION = "お知らせ";

	/**
	 * Does nothing if the tab's fragment has not been created yet.
	 */
	private void reloadTab(String tag) {
		SnsNewsListFragment fragment = (SnsNewsListFragment) getChildFragmentManager().findFragmentByTag(tag);

		if (fragment != null) {
			fragment.reload();
		}
	}

	/**
	 * Each tab is looked up by its tag and skipped if not created. A CoreException from either
	 * clearCache is logged and ends the method, so the notification tab is skipped if the follow
	 * tab throws.
	 */
	public void clearCacheAll() {
		try {
			CommonFragment fragment = (CommonFragment) getChildFragmentManager().findFragmentByTag(TAG_TAB_FOLLOW);

			if (fragment != null) {
				fragment.clearCache();
			}

			fragment = (CommonFragment) getChildFragmentManager().findFragmentByTag(TAG_TAB_NOTIFICATION);

			if (fragment != null) {
				fragment.clearCache();
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	protected void onClickExec(View v) {
		if (!isFront) {
			return;
		}

		int id = v.getId();
		// Read before setCurrentTab, so the reload below happens only when the tapped tab was
		// already showing, for example tapping notification while notification is shown.
		String tabTag = mTabHost.getCurrentTabTag();

		switch (id) {
		case R.id.sns_tab_btn_news_notification:
			mTabHost.setCurrentTab(TAB_INDEX_NOTIFICATION);
			// The button of the tab being shown is set unselected and the other one selected;
			// onResume applies the same pairing.
			mNotificationButton.setSelected(false);
			mFollowingButton.setSelected(true);

			mCurrentTab = TAB_INDEX_NOTIFICATION;

			if (TAG_TAB_NOTIFICATION.equals(tabTag)) {
				reloadTab(tabTag);
			}
			break;

		case R.id.sns_tab_btn_news_following:
			mTabHost.setCurrentTab(TAB_INDEX_FOLLOWING);

			mNotificationButton.setSelected(true);
			mFollowingButton.setSelected(false);

			mCurrentTab = TAB_INDEX_FOLLOWING;

			if (TAG_TAB_FOLLOW.equals(tabTag)) {
				reloadTab(tabTag);
			}
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// Set in onCreate rather than in the view callback, so a recreated view keeps the tab last
		// chosen.
		mCurrentTab = TAB_INDEX_NOTIFICATION;
		Logger.debug("onCreateExec");
	}

	@Override
	public View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("onCreateViewExec");

		Bundle args;
		final View ret = inflater.inflate(R.layout.sns_fragment_news, container, false);

		mTabHost = (FragmentTabHost) ret.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivityNotNull(), getChildFragmentManager(), R.id.tab_content);

		// フォロータブ
		args = new Bundle();
		args.putInt("view_type", 1);

		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_FOLLOW).setIndicator(""), SnsNewsListFragment.class, args);
		// The tab host's own tab widget is hidden; the two buttons take its place.
		ret.findViewById(android.R.id.tabs).setVisibility(View.GONE);
		mFollowingButton = (Button) ret.findViewById(R.id.sns_tab_btn_news_following);
		mFollowingButton.setOnClickListener(this);

		// お知らせタブ
		args = new Bundle();
		args.putInt("view_type", 0);

		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_NOTIFICATION).setIndicator(""), SnsNewsListFragment.class, args);
		mNotificationButton = (Button) ret.findViewById(R.id.sns_tab_btn_news_notification);
		mNotificationButton.setOnClickListener(this);

		// The view starts on the tab opposite mCurrentTab, and onResume then switches to
		// mCurrentTab itself.
		if (mCurrentTab == TAB_INDEX_NOTIFICATION) {
			mTabHost.setCurrentTab(TAB_INDEX_FOLLOWING);

		} else {
			mTabHost.setCurrentTab(TAB_INDEX_NOTIFICATION);
		}

		Logger.debug("onCreateViewExec fin");
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("onResume");
		isFront = true;

		// The buttons exist only after onCreateViewExec has run.
		if (mNotificationButton != null && mFollowingButton != null) {
			mTabHost.setCurrentTab(mCurrentTab);

			if (mCurrentTab == TAB_INDEX_NOTIFICATION) {

				mNotificationButton.setSelected(false);
				mFollowingButton.setSelected(true);
			} else {
				mNotificationButton.setSelected(true);
				mFollowingButton.setSelected(false);
			}
		}
	}
}
