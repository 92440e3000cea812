/*
 * Shows popular posts as an image grid through a SnsTimelineAdapter that onInitView creates along
 * with a width listener. createContentView sets up the list with scroll, layout and footer wiring
 * and starts a page-0 request when no data is held. popularPostsTask stays set while a request
 * runs, so onLoginSuccess starts at most one at a time; PopularPostsResultListener clears it and
 * installs the result into popularPostsDto and the adapter. loadData sets refreshPending so the
 * next result first drops the old data. Tapping a grid image opens the comment screen for a
 * result, and a returned deleted-post id removes that post from the grid.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPopularPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsTimelineAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.maru.mrd.IconLoader;

import calvizo.core.exception.CoreException;

public class PopularPostsFragment extends PullToRefreshListFragment {
	private static final String TAG = PopularPostsFragment.class.getSimpleName();

	/**
	 * Non-null while a request is running; the result listener sets it back to null.
	 */
	ApiBaseTask<ApiRequestSnsPopularPostDto, ApiResponseSnsPopularPostsDto> popularPostsTask;
	/**
	 * Last response installed by the result listener; null means no data, which makes
	 * createContentView start a request.
	 */
	ApiResponseSnsPopularPostsDto popularPostsDto;
	SnsTimelineAdapter adapter;

	/**
	 * Created by the result listener on the first fresh response; paused and resumed with the
	 * fragment.
	 */
	IconLoader<Integer> analyticsTracker;

	/**
	 * Set by loadData and consumed once by clearDataForRefresh when the next result arrives.
	 */
	private boolean refreshPending;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private Callback<ApiResponseSnsPopularPostsDto> resultListener = new PopularPostsResultListener(this);
	
	/**
	 * Starts a page-0 request only when none is in flight, so repeated calls while loading do
	 * nothing; a CoreException from setup is only logged.
	 */
	private void onLoginSuccess() {
		// 人気タブ
		if (null == popularPostsTask) {
			Logger.debug(TAG, "startPopApiTask");

			adapter.showFooterMore();

			ApiRequestSnsPopularPostDto popularPostParams = new ApiRequestSnsPopularPostDto();
			try {
				popularPostParams.token = getAccountId();
				popularPostParams.page = 0;

				popularPostsTask = new PopularPostsApiTask(this, requireActivity(), resultListener);
				addAsyncTask(popularPostsTask);
				popularPostsTask.setExecTokenCheck(UserInfoManager.isActivityUserRegistered(this));
				popularPostsTask.start(popularPostParams);
			} catch (CoreException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Acts once per loadData call: drops the held posts and empties the adapter, then clears the
	 * flag.
	 */
	final void clearDataForRefresh() {
		if (refreshPending) {
			refreshPending = false;
			if (null != popularPostsDto && null != popularPostsDto.popularPosts) {
				popularPostsDto.popularPosts.clear();
				popularPostsDto.popularPosts = null;
			}
			popularPostsDto = null;
			adapter.clearTimeline();
		}
	}

	/**
	 * Empties each post's mention, position and photo lists, then the post list, before dropping
	 * the DTO; the adapter is left to the caller.
	 */
	final void clearPopularPostsData() {
		// キャッシュ&メモリクリア
		if (null != popularPostsDto && null != popularPostsDto.popularPosts) {
			for (ApiResponseSnsTimelinesPostsDto item : popularPostsDto.popularPosts) {
				if (null != item.mentionUsers) {
					item.mentionUsers.clear();
					item.mentionUsers = null;
				}
				if (null != item.userPositions) {
					item.userPositions.clear();
					item.userPositions = null;
				}
				if (null != item.photos) {
					item.photos.clear();
					item.photos = null;
				}
			}
			popularPostsDto.popularPosts.clear();
			popularPostsDto.popularPosts = null;
		}
		popularPostsDto = null;
	}

	@Override
	protected void onPrepareUi() {
		Logger.debug(TAG, "clearCache");
		if(null != adapter) {
			adapter.clearTimeline();
		}
		clearPopularPostsData();

		super.onPrepareUi();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.sns_list_pull_to_refresh_fragment_layout, container, false);

		// ListView
		findListView(fragmentView);
		int marginSize = getResources().getDimensionPixelSize(R.dimen.sns_grid_row_side_layout_margin);
		listView.setOnScrollListener(new PopularScrollListener(this));
		listView.setPadding(marginSize, marginSize, marginSize, marginSize);
		listView.setScrollingCacheEnabled(false);

		final ViewTreeObserver observer = listView.getViewTreeObserver();
		
		// Registered on each view creation; AdapterWidthListener writes the width only while the
		// adapter has none.
		observer.addOnGlobalLayoutListener(layoutListener);

		if (adapter != null) {
			// Checking the footer count keeps the same list from getting the footer twice.
			if(listView.getFooterViewsCount() == 0) {
				listView.addFooterView(adapter.getFooterView(), null, false);
			}

			listView.setAdapter(adapter);
		}

		// With no data held, loading starts as soon as the view exists.
		if(null == popularPostsDto) {
			onLoginSuccess();
		}
		return fragmentView;
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		// Request code 1 matches pushFragmentForResult in onViewReady; only an OK result with a
		// delete id changes anything.
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					String postId = data.getString(SnsCommentFragment.ARG_DELETE_POST_ID);
					if(postId != null) {
						for(ApiResponseSnsTimelinesPostsDto item : adapter.getTimelinePosts()) {
							if(postId.equals(item.identifier)) {
								// Returning right after the remove ends the for-each loop, which
								// would otherwise fail on the changed list.
								adapter.getTimelinePosts().remove(item);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException {
		adapter = new SnsTimelineAdapter(requireActivity(), this, this);
		adapter.setGridMode(true);
		layoutListener = new AdapterWidthListener(this);
	}

	@Override
	protected void onViewReady(View content) {
		Object tag = content.getTag();
		// Clicks are told apart by the type of the view's tag; an account tag does nothing.
		if (tag instanceof ApiResponseSnsAccountsAccountDto) {
			// プロフィール
		} else if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
			// コメント画面へ遷移
			ApiResponseSnsTimelinesPostsDto dto = (ApiResponseSnsTimelinesPostsDto) tag;
			int clickId = content.getId();
			switch (clickId) {
			// All three grid image views fall through to the same handling.
			case R.id.sns_image_grid_item_imageview_01:
				// イメージ
			case R.id.sns_image_grid_item_imageview_02:
			case R.id.sns_image_grid_item_imageview_03:
				int index = adapter.getTimelinePosts().indexOf(dto);
				LinkedHashMap<LogParam, String> logMap = new LinkedHashMap<LogParam, String>();
				
				logMap.put(LogParam.photo_id, dto.identifier);
				logMap.put(LogParam.user_id, dto.user.identifier);
				// indexOf is 0-based, so the logged number is 1-based; e.g. the third post logs
				// "3".
				logMap.put(LogParam.list_number, String.valueOf(index + 1));
				EventTracker.trackEventWithOptions(getActivity(), 1990, logMap);

				CommonFragment commentFragment = new SnsCommentFragment();

				Bundle bundles = new Bundle();
				bundles.putParcelable(SnsCommentFragment.ARG_POST_DTO, dto);
				bundles.putInt(SnsCommentFragment.ARG_FROM_SRC, 4);
				commentFragment.setArguments(bundles);
				pushFragmentForResult(commentFragment, 1);
				break;
			}
		} else {
			// その他
			int clickId = content.getId();
			switch (clickId) {
			case R.id.sns_footer_more_refresh_row_refresh_imageview:
				// When cached data is showing, the inherited refresh() runs; otherwise a new
				// request starts, which is ignored while one is already running.
				if (null != popularPostsDto && SnsConstants.snsJsonCacheKey.equals(popularPostsDto.status)) {
					refresh();
				} else {
					onLoginSuccess();
				}
				break;
			}
		}
	}

	@Override
	public void loadData(boolean loadmore) {
		// Code 2000 is sent only for load-more, but every call marks a refresh and tries to start
		// a request.
		if (loadmore) {
			EventTracker.trackEventWithOptions(getActivity(), 2000, null);
		}
		// Marks the request as a refresh, so clearDataForRefresh clears the old data when the
		// result arrives.
		refreshPending = true;
		onLoginSuccess();
	}

	@Override
	public void onPause() {
		// The icon loader is stopped before the base pause runs.
		if (null != analyticsTracker) {
			analyticsTracker.stopLoading();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != analyticsTracker) {
			analyticsTracker.startLoading();
		}
		EventTracker.trackEventWithOptions(getActivity(), 170040, null);
		showTabBar();
	}
}
