/*
 * Runs a feed screen with three tabs on a FragmentTabHost, using its own header buttons in place
 * of the host's hidden tab strip. onCreateViewExec inflates the layout, adds a guide overlay if
 * the guide has not been dismissed, registers the three child fragments and wires the buttons.
 * onResume then reapplies the tab and guide state. Clicks log the change, switch tabs, update
 * button states and reload on a repeat tap. The static mCurrentTab index ties these steps
 * together, and the clear methods reach each child fragment through its tab tag.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.MTLUserLogConstants.CODE;
import jp.co.solnevan.mtl.cameran.android.constants.MTLUserLogConstants.KEYS;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.DisplayUtils;

public class SnsPopularFragment extends CommonFragment {

	private static final String TAG = SnsPopularFragment.class.getSimpleName();

	/**
	 * Set true in onResume and false in onPause; onClickExec ignores every click while it is
	 * false.
	 */
	private boolean isFront;

	private LinearLayout mHeaderBar;
	private FragmentTabHost mTabHost;
	private View mFamousTab;
	private View mPopTab;
	private View mLatestTab;

	private RelativeLayout mGuideView;

	/**
	 * These tags name the tab specs, and FragmentTabHost also uses them as the child fragment
	 * tags, so the reload and clear methods look children up by these strings.
	 */
	private final String TAG_TAB_FAMOUS = "famous";
	private final String TAG_TAB_POP = "pop";
	private final String TAG_TAB_LATEST = "latest";

	/**
	 * Static, so it is shared by every instance of this fragment; onAttach resets it to the pop
	 * tab each time.
	 */
	private static int mCurrentTab = 0;

	/**
	 * These indices must match the order of the addTab calls: pop is added first (0), latest
	 * second (1) and famous third (2).
	 */
	private final static int TAB_INDEX_POP = 0;
	private final static int TAB_INDEX_LATEST = 1;
	private final static int TAB_INDEX_FAMOUS = 2;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateExec");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every new attachment starts on the pop tab, whatever tab an earlier instance had left
		// selected.
		mCurrentTab = TAB_INDEX_POP;
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
			throws R2SystemException, InflateException {
		Logger.d(TAG, "onCreateViewExec");

		View v = inflater.inflate(R.layout.category_tab_layout, container, false);

		// ガイド
		if (!UserInfoManager.getInstance(getActivityNotNull()).alreadyShowSnsGuide()) {

			// The overlay is only looked up while the guide is pending; otherwise mGuideView stays
			// null, and the guide branches in onResume skip it.
			mGuideView = (RelativeLayout) v.findViewById(R.id.sns_category_tab_layout_tutorial_layout);

			mGuideView.removeAllViews();
			mGuideView.addView(inflater.inflate(R.layout.sns_guide_layout, container, false));

			// 下のビューへのタッチを遮断
			mGuideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch, so nothing under the overlay reacts
					// until it is hidden.
					return true;
				}
			});

			// OKボタン
			mGuideView.findViewById(R.id.guide_ok_btn).setOnClickListener(this);

			// 16:10対応
			if (CameranDisplayUtil.isAspect16to10(getActivityNotNull())) {
				ImageView guidePopular = (ImageView) mGuideView.findViewById(R.id.guide_popular);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guidePopular.getLayoutParams();
				// On 16:10 screens the guide image is set to 380dp, converted to pixels; the
				// existing params object is edited in place.
				lp.width = DisplayUtils.dpToPx(getActivityNotNull(), 380);
			}

		}

		mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);

		// Child fragments are placed in the fragment_content container, managed by this fragment's
		// FragmentManager.
		mTabHost.setup(getActivityNotNull(), getFragmentManager(), R.id.fragment_content);
		mTabHost.addTab(
				mTabHost.newTabSpec(TAG_TAB_POP).setIndicator(""),
				SnsPopularTimeLineFragment.class,
				null);

		mTabHost.addTab(
				mTabHost.newTabSpec(TAG_TAB_LATEST).setIndicator(""),
				SnsTrendsNewFragment.class,
				null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mTabHost.addTab(
					mTabHost.newTabSpec(TAG_TAB_FAMOUS).setIndicator(""),
					SnsNewOfficialPostFragment2.class,
					null);
		} else {
			mTabHost.addTab(
					mTabHost.newTabSpec(TAG_TAB_FAMOUS).setIndicator(""),
					SnsNewOfficialPostFragment2.class,
					null);
		}

		// The built-in tab strip is hidden; the header buttons below drive tab changes instead.
		v.findViewById(android.R.id.tabs).setVisibility(View.GONE);

		// TAB
		mHeaderBar = (LinearLayout) v.findViewById(R.id.tab_flagment_pop_bar);

		mHeaderBar.setVisibility(View.VISIBLE);

		// FamousTab
		mFamousTab = v.findViewById(R.id.category_tab_bar_famous_btn);
		mFamousTab.setOnClickListener(this);

		// PopTab
		mPopTab = v.findViewById(R.id.category_tab_bar_pop_btn);
		mPopTab.setOnClickListener(this);

		// LatestTab
		mLatestTab = v.findViewById(R.id.category_tab_bar_latest_btn);
		mLatestTab.setOnClickListener(this);

		// Marks the button states from mCurrentTab before any tab switch happens.
		setTab();

		// Example: after onAttach, mCurrentTab is 0, so the host is moved to index 1 here.
		// onResume then calls setCurrentTab(0), which moves it back to the pop tab.
		switch (mCurrentTab) {
			case TAB_INDEX_POP:
				setCurrentTab(TAB_INDEX_LATEST);
				break;
			case TAB_INDEX_LATEST:
				setCurrentTab(TAB_INDEX_FAMOUS);
				break;
			case TAB_INDEX_FAMOUS:
				setCurrentTab(TAB_INDEX_POP);
				break;
		}

		return v;
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		super.onResume();

		isFront = true;

		try {
			showTabWidget();
			setTab();
			setCurrentTab(mCurrentTab);

			// ガイド
			if (!UserInfoManager.getInstance(getActivityNotNull()).alreadyShowSnsGuide()) {
				if (mGuideView != null) {
					mGuideView.setVisibility(View.VISIBLE);
					setEnableTabWidget(false);
					// 戻るボタン有効・無効化
					CommonFragmentActivity activity = (CommonFragmentActivity) getActivityNotNull();
					activity.setValidBackKey(false);
				}
			} else {
				// If the guide is already marked as shown but the overlay still exists,
				// dismissGuide hides it and drops the reference.
				if (mGuideView != null) {
					mGuideView.setVisibility(View.GONE);

					// ガイド表示済みなら閉じる
					if (UserInfoManager.getInstance(getActivityNotNull()).alreadyShowSnsGuide()) {
						dismissGuide();
					}
				}

				setEnableTabWidget(true);
				CommonFragmentActivity activity = (CommonFragmentActivity) getActivityNotNull();
				activity.setValidBackKey(true);
			}
		} catch (R2SystemException e) {
			Logger.exception(e);
		}

	}

	/**
	 * ガイドダイアログを閉じる
	 */
	public void dismissGuide() throws R2SystemException {

		// ガイドのレイアウトを非表示にする
		if (mGuideView != null) {
			// Hides the overlay, re-enables the tabs and back key, and stores the shown flag.
			// Nulling mGuideView makes later onResume calls skip the overlay.
			mGuideView.setVisibility(View.GONE);
		}

		setEnableTabWidget(true);

		// 戻るボタン有効・無効化
		CommonFragmentActivity activity = (CommonFragmentActivity) getActivityNotNull();
		activity.setValidBackKey(true);

		// ガイド利用終了
		UserInfoManager.getInstance(getActivityNotNull()).setShowSnsGuide(true);

		// ガイド項目に関するリソースを破棄する
		mGuideView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	protected void onClickExec(View v) throws R2SystemException {

		if (!isFront) {
			return;
		}

		// mAnimationingFlg comes from the base class; clicks made while it is set are only logged.
		if (mAnimationingFlg) {
			Logger.d(TAG, "onClickCancel");
		}
		else {
			Logger.d(TAG, "onClick");

			int viewid = v.getId();

			// The previous tag is read before switching, so a repeat tap can be spotted by
			// comparing it with the clicked tab's tag.
			String oldTabTag = mTabHost.getCurrentTabTag();

			if (viewid == R.id.category_tab_bar_famous_btn) {
				Logger.d(TAG, "onClick_FamousTab");

				// Logged before mCurrentTab changes, so the old index is passed as before.
				// Example: pop to famous sends root "0" with POP_CELEBTABBTN.
				stampAsyncTabChanged(mCurrentTab, TAB_INDEX_FAMOUS);

				mCurrentTab = TAB_INDEX_FAMOUS;
				setCurrentTab(TAB_INDEX_FAMOUS);
				setTab();

				// 同じタブをタップしたらリロード
				if (TAG_TAB_FAMOUS.equals(oldTabTag))
					oldTabReload(oldTabTag);

			} else if (viewid == R.id.category_tab_bar_pop_btn) {
				Logger.d(TAG, "onClick_PopTab");

				stampAsyncTabChanged(mCurrentTab, TAB_INDEX_POP);

				mCurrentTab = TAB_INDEX_POP;
				setCurrentTab(TAB_INDEX_POP);
				setTab();

				// 同じタブをタップしたらリロード
				if (TAG_TAB_POP.equals(oldTabTag))
					oldTabReload(oldTabTag);

			} else if (viewid == R.id.category_tab_bar_latest_btn) {
				Logger.d(TAG, "onClick_LatestTab");

				stampAsyncTabChanged(mCurrentTab, TAB_INDEX_LATEST);

				mCurrentTab = TAB_INDEX_LATEST;
				setCurrentTab(TAB_INDEX_LATEST);
				setTab();

				// 同じタブをタップしたらリロード
				if (TAG_TAB_LATEST.equals(oldTabTag))
					oldTabReload(oldTabTag);

			} else if (viewid == R.id.guide_ok_btn) {

				dismissGuide();
			}
		}

	}

	/**
	 * 指定されたタブへ移動
	 */
	private void setCurrentTab(int index) throws R2SystemException {
		// Does nothing until the view has created mTabHost. An IllegalStateException from the host
		// is rethrown as R2SystemException.
		if (mTabHost != null) {
			try {
				mTabHost.setCurrentTab(index);
			} catch (IllegalStateException e) {
				throw new R2SystemException(e.getMessage());
			}
			Logger.d(TAG, "setCurrentTab index:" + index);
		}
	}

	/**
	 * 同じタブがクリックされた場合のリロード処理
	 */
	private void oldTabReload(String oldTabTag) throws R2SystemException {

		// 同じタブをタップしたらリロード
		try {
			// Whatever fragment sits under the tag is cast to SnsTrendsNewFragment. A null lookup,
			// or a fragment of another type, ends in an R2SystemException instead of a reload.
			SnsTrendsNewFragment child = (SnsTrendsNewFragment) getSupportFragmentManagerNotNull().findFragmentByTag(
					oldTabTag);

			// 例外
			if (child == null) {
				throw new R2SystemException("FragmentManager is null");
			}

			// リロード
			child.reload();
		} catch (ClassCastException e) {
			Logger.exception(e);
			throw new R2SystemException(oldTabTag + " is not SnsTrendsNewFragment");
		}

	}

	/**
	 * サーバーログ
	 */
	private void stampAsyncTabChanged(int before, int after) {
		final LinkedHashMap<KEYS, String> logOptions = new LinkedHashMap<KEYS, String>();

		// The root value is the old index as text. An unknown before or after index returns
		// without logging anything.
		switch (before) {
			case TAB_INDEX_POP:
				logOptions.put(KEYS.root, "0");
				break;
			case TAB_INDEX_LATEST:
				logOptions.put(KEYS.root, "1");
				break;
			case TAB_INDEX_FAMOUS:
				logOptions.put(KEYS.root, "2");
				break;
			default:
				return;
		}

		CODE code;
		boolean isSendLeanPlum = false;
		if (after == TAB_INDEX_POP) {
			code = CODE.POP_POPTABBTN; // POP_popタブ
			isSendLeanPlum = true;
		} else if (after == TAB_INDEX_LATEST) {
			code = CODE.POP_NEWTABBTN; // POP_newタブ
			isSendLeanPlum = true;
		} else if (after == TAB_INDEX_FAMOUS) {
			code = CODE.POP_CELEBTABBTN; // POP_celeタブ
			isSendLeanPlum = true;
		} else {
			return;
		}
		// The flag is true in each of the three reachable branches.
		stampAsync(code, logOptions, isSendLeanPlum);
	}

	private void setTab() {

		// The current tab's button gets setSelected(false) and the other two get true; an index
		// outside 0 to 2 leaves all states unchanged.
		if (mCurrentTab == TAB_INDEX_FAMOUS) {
			setSelectedTab(mFamousTab, false);
			setSelectedTab(mPopTab, true);
			setSelectedTab(mLatestTab, true);
		}
		else if (mCurrentTab == TAB_INDEX_POP) {
			setSelectedTab(mFamousTab, true);
			setSelectedTab(mPopTab, false);
			setSelectedTab(mLatestTab, true);
		}
		else if (mCurrentTab == TAB_INDEX_LATEST) {
			setSelectedTab(mFamousTab, true);
			setSelectedTab(mPopTab, true);
			setSelectedTab(mLatestTab, false);
		}

		return;
	}

	/**
	 * Skips buttons that have not been looked up yet.
	 */
	private void setSelectedTab(View view, boolean selected) {
		if (view != null)
			view.setSelected(selected);
	}


	/**
	 * すべてのキャッシュクリア＆リロード
	 */
	public void clearCacheAll() {

		// Clears the cache of each child that exists and reloads only the child of the current
		// tab. Children not created yet come back null and are skipped. An R2SystemException is
		// logged and stops the children after it.
		try {
			// pop
			CommonPullToRefreshListFragment popChild = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_POP);
			if (popChild != null) {
				popChild.clearCache();
				if (mCurrentTab == TAB_INDEX_POP)
					popChild.reload();
			}

			// latest
			CommonPullToRefreshListFragment latestChild = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_LATEST);
			if (latestChild != null) {
				latestChild.clearCache();
				if (mCurrentTab == TAB_INDEX_LATEST)
					latestChild.reload();
			}

			// celebrity
			SnsNewOfficialPostFragment2 celebChild = (SnsNewOfficialPostFragment2) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_FAMOUS);
			if (celebChild != null) {
				celebChild.clearCache();
				if (mCurrentTab == TAB_INDEX_FAMOUS)
					celebChild.reload();
			}
		} catch (R2SystemException e) {
			Logger.exception(e);
		}

	}

	/**
	 * すべてのキャッシュクリア
	 */
	public void clearData() {

		// Same lookups as clearCacheAll, but it only clears caches and never reloads, so each
		// visible list keeps showing its current content.
		try {
			// pop
			CommonPullToRefreshListFragment popChild = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_POP);
			if (popChild != null) {
				popChild.clearCache();
			}

			// latest
			CommonPullToRefreshListFragment latestChild = (CommonPullToRefreshListFragment) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_LATEST);
			if (latestChild != null) {
				latestChild.clearCache();
			}

			// celebrity
			SnsNewOfficialPostFragment2 celebChild = (SnsNewOfficialPostFragment2) getSupportFragmentManagerNotNull()
					.findFragmentByTag(TAG_TAB_FAMOUS);
			if (celebChild != null) {
				celebChild.clearCache();
			}
		} catch (R2SystemException e) {
			Logger.exception(e);
		}

	}
}
