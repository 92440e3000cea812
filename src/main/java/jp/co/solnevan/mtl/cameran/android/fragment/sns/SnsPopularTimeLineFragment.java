/*
 * Shows the popular-posts feed as a grid list, filled by one API request for page 0. The adapter,
 * the response DTO and a one-shot layout listener are created in onCreateExec and outlive the list
 * view. The list view is rebuilt in onCreateViewExec and only triggers a request when no response
 * is held. startPopApiTask runs one request at a time, and mTaskCallback stores the result in
 * mSnsPopTimelinesDto. A reload sets mReload, and clearOfReload drops the old data only when the
 * next result arrives.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPopularPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsTimelinesAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

public class SnsPopularTimeLineFragment extends
		CommonPullToRefreshListFragment {

	public static final int REQUEST_CODE_COMMENT = 1;

	private static final String TAG = SnsPopularTimeLineFragment.class
			.getSimpleName();

	SnsTimelinesAdapter mAdapter;
	/**
	 * Set by reload and consumed by clearOfReload in onPostExecute; onError and onCancelled leave
	 * it set, so after a failed reload the old data is still cleared when the next result arrives.
	 */
	private boolean mReload;
    /**
     * Non-null while a request is in flight; startPopApiTask returns early until a callback clears
     * it.
     */
    ApiRequestCommonTask<ApiRequestSnsPopularPostDto, ApiResponseSnsPopularPostsDto> mPopTimelinesTask;
	ApiResponseSnsPopularPostsDto mSnsPopTimelinesDto;
    private OnGlobalLayoutListener mOnGlobalLayoutListener;

	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.sns_popular_timeline_fragment, container, false);
		createListView(view);
		
		mListView.setScrollingCacheEnabled(false);

        // The listener removes itself on the first layout, so its work runs once for each newly
        // created list view.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        
		// Adapterのセットと通信開始
		if (mAdapter != null) {
			// Footer(ShowMore)の用意
			if (mAdapter.isFinishGetTimeLineData() == false) {
				// Removing the footer before adding it keeps it from being attached twice when the
				// adapter is reused for a new list view.
				mListView.removeFooterView(mAdapter.getFooterView());
				mListView.addFooterView(mAdapter.getFooterView(), null, false);
			}
			mListView.setAdapter(mAdapter);
		}
		// A held response means the adapter already has the data, so recreating the view makes no
		// new request.
		if (this.mSnsPopTimelinesDto == null) {
			startPopApiTask();
		}

		return view;
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) throws WrappedException, calvizo.core.exception.CoreException {
		// Built here rather than in onCreateViewExec, so loaded posts survive view recreation.
		mAdapter = new SnsTimelinesAdapter(getActivityNotNull(), this, this);
		mAdapter.changeTimelineGridModeOn(true);
		mOnGlobalLayoutListener = new OnGlobalLayoutListener(){
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
		        // The listener removes itself before acting, so changeOldVisible(true) runs once
		        // after the first layout. Below Jelly Bean the older removeGlobalOnLayoutListener
		        // is used, because removeOnGlobalLayoutListener only exists from that API level.
		        final ViewTreeObserver viewTreeObserver = mListView.getViewTreeObserver();
		        if (viewTreeObserver.isAlive()) {
		            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		            	viewTreeObserver.removeGlobalOnLayoutListener(this);
		            } else {
		            	viewTreeObserver.removeOnGlobalLayoutListener(this);
		            }
		            mAdapter.changeOldVisible(true);
		        }
			}
		};
	}

	/**
	 * API通信開始
	 */
	private void startPopApiTask() {
		// Only one request at AsyncTaskCallback time: every callback path sets mPopTimelinesTask back to null, and
		// until then further calls do nothing.
		if (mPopTimelinesTask != null) {
			return;
		}
		Logger.debug(TAG, "startPopApiTask");
		mAdapter.visibleFooterMore();
		// パラメータ作成
		ApiRequestSnsPopularPostDto params = new ApiRequestSnsPopularPostDto();
		// If getAppToken or getActivityNotNull throws, the CoreException is logged and
		// mPopTimelinesTask stays null, so a later call can start a request again.
		try {
			params.token = getAppToken();
			// Always the first page; no paging state is kept here.
			params.page = 0;
			// そのまま実行
			mPopTimelinesTask = new ApiRequestCommonTask<ApiRequestSnsPopularPostDto, ApiResponseSnsPopularPostsDto>(
					getActivityNotNull(), mTaskCallback) {
				@Override
				protected boolean checkResponseDto(
						ApiResponseSnsPopularPostsDto dto) {
					return true;
				}

				protected void handleApiException(ApiRequestSnsPopularPostDto params, Exception ex){
					stampReqFailure(ex);
				}
				
				@Override
				protected ApiResponseSnsPopularPostsDto api(
						ApiRequestSnsPopularPostDto params) throws Exception {
					return ApiAccessor.getSnsPopularPosts(params);
				}
				@Override
		    	protected void apiMaintenanceError() {
		    		super.apiMaintenanceError();
		    		s.showFrontAlertMaintenance();
		    	}
			};
			addTask(mPopTimelinesTask);
			mPopTimelinesTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mPopTimelinesTask.executeSafety(params);
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	protected void clearCache() {
		Logger.debug(TAG, "clearCache");
		// The adapter is null until onCreateExec, so clearing before then only drops the DTO.
		if (mAdapter != null) {
			mAdapter.clearTimeline();
		}
		// データ削除
		clearDto();
		super.clearCache();
	}

	private AsyncTaskCallback<ApiResponseSnsPopularPostsDto> mTaskCallback = new AsyncTaskCallback<ApiResponseSnsPopularPostsDto>() {

		@Override
		public void onError(Exception error) {
			// Only a CoreException brings up the disconnection or retry dialog.
			if (error instanceof calvizo.core.exception.CoreException) {
				s.showDisconnectionOrRetryDialog(SnsPopularTimeLineFragment.this,
						REQUEST_REFRESH);
			}

			// When posts are already shown they stay on screen and no failure state is added.
			if (mAdapter.getCount() < 1) {
				mAdapter.failedTimeline(error);
			} else {
				if (error instanceof jp.co.solnevan.mtl.cameran.common.android.c.c) {
					l.forceLogout(getActivityNotNull(), error);
				}
			}
			mPopTimelinesTask = null;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onCancelled() {

			// A cancelled request shows the failure state only when the list is empty.
			if (mAdapter.getCount() < 1) {
				mAdapter.failedTimeline(null);
			}

			mPopTimelinesTask = null;
		}

		@Override
		public void onPostExecute(ApiResponseSnsPopularPostsDto result) {
			// Runs before the result is stored, so a pending reload wipes the old posts and DTO
			// just before the new ones replace them; it also runs when the result is null.
			clearOfReload();
			Logger.debug(TAG, "mTimelinesTaskCallback.onPostExecute");
			if (result != null) {
				// A successful response with no posts is still stored, but the method returns
				// early, so the parse and refresh steps are skipped; mPopTimelinesTask is still
				// cleared so later calls to startPopApiTask can run.
				if (result.popularPosts == null) {
					// 正常終了だがカウントが0だった場合
					mSnsPopTimelinesDto = result;
					mAdapter.setData(mSnsPopTimelinesDto);
					mPopTimelinesTask = null;
					return;
				}
				mSnsPopTimelinesDto = result;
				mAdapter.setData(mSnsPopTimelinesDto);
				mAdapter.clearParseData();
				mAdapter.notifyDataSetChanged();
			} else {
				// A null result shows the failure state even when posts are already listed.
				mAdapter.failedTimeline(null);
			}

			mPopTimelinesTask = null;
		}
	};

	/**
	 * Empties each post's mentionUsers, userPositions and photos lists, then the popularPosts
	 * list, before dropping the DTO. Every level is null-checked, so a partly filled DTO raises no
	 * NullPointerException.
	 */
	final void clearDto() {
		if (mSnsPopTimelinesDto != null) {
			if (mSnsPopTimelinesDto.popularPosts != null) {
				for (ApiResponseSnsTimelinesPostsDto post : mSnsPopTimelinesDto.popularPosts) {
					if (post.mentionUsers != null) {
						post.mentionUsers.clear();
						post.mentionUsers = null;
					}
					if (post.userPositions != null) {
						post.userPositions.clear();
						post.userPositions = null;
					}
					if (post.photos != null) {
						post.photos.clear();
						post.photos = null;
					}
				}
				mSnsPopTimelinesDto.popularPosts.clear();
				mSnsPopTimelinesDto.popularPosts = null;
			}
			mSnsPopTimelinesDto = null;
		}
	}

	/**
	 * Does nothing unless reload set mReload. Otherwise it resets the flag, drops the posts list
	 * and the DTO, empties the adapter and reattaches the footer. Unlike clearDto, it leaves each
	 * post's nested lists as they are.
	 */
	final void clearOfReload() {
		if (mReload) {
			mReload = false;
			if (mSnsPopTimelinesDto != null) {
				if (mSnsPopTimelinesDto.popularPosts != null) {
					mSnsPopTimelinesDto.popularPosts.clear();
					mSnsPopTimelinesDto.popularPosts = null;
				}
			}
			mSnsPopTimelinesDto = null;

			mAdapter.clearTimeline();

			mListView.removeFooterView(mAdapter.getFooterView());
			mListView.addFooterView(mAdapter.getFooterView(), null, false);
		}
	}

	@Override
	protected void onClickExec(View view) {

		// The view's tag decides the action: an account DTO opens that user's timeline, a post DTO
		// opens its comment screen, and an untagged view is checked for the retry button.
		Object obj = view.getTag();

		if (obj instanceof ApiResponseSnsAccountsAccountDto) {
			final ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) obj;
			switch (view.getId()) {
			case R.id.game_account_area:
				Fragment fragment = new SnsTimelinesFragment();
				Bundle b = new Bundle();
				b.putInt("dto_type", 1);
				b.putString("id", dto.identifier);
				fragment.setArguments(b);
				nextFragment(fragment);
				return;
			}
		} else if (obj instanceof ApiResponseSnsTimelinesPostsDto) {
			final ApiResponseSnsTimelinesPostsDto dto = (ApiResponseSnsTimelinesPostsDto) obj;
			int i = 0;
			switch (view.getId()) {
			case R.id.row_parent_linear1:
			case R.id.row_parent_linear2:
			case R.id.row_parent_linear3: {
				// indexOf returns -1 when the post is no longer in the adapter data, and
				// list_number below is 1-based: the third post, at index 2, is logged as "3", and
				// a missing post as "0".
				i = mAdapter.getData().indexOf(dto);
				final LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> map = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
				map.put(jp.co.solnevan.mtl.cameran.android.constants.l.photo_id, dto.identifier);
				map.put(jp.co.solnevan.mtl.cameran.android.constants.l.user_id, dto.user.identifier);
				map.put(jp.co.solnevan.mtl.cameran.android.constants.l.list_number, String.valueOf(i + 1));
				stampAsync(k.POPULAR_POPULAR_PHOTO_VIEW, map, true);
				CommonFragment fragment = new SnsCommentFragment();
				Bundle b = new Bundle();
				b.putParcelable(SnsCommentFragment.POST_DTO, dto);
				b.putInt(SnsCommentFragment.FROM_SRC, 4);
				fragment.setArguments(b);
				// Opened for a result, so a deletion on the comment screen comes back through
				// onFragmentResult.
				this.nextFragmentForResult(fragment, REQUEST_CODE_COMMENT);
				return;
			}
			default:
				break;
			}
		} else {
			if (view.getId() == R.id.retry_button) {
				// A held DTO whose status equals SnsConstants.snsJsonCacheKey goes through
				// reload(); otherwise a fresh request starts, which does nothing while another
				// request is still running.
				if (null != mSnsPopTimelinesDto && SnsConstants.snsJsonCacheKey.equals(mSnsPopTimelinesDto.status)){
					reload();
				}else{
					startPopApiTask();
				}
			}
		}
	}

	@Override
	public void reload(boolean isClick) {
		// Only user-initiated reloads are logged.
		if (isClick) {
			stampAsync(k.POPULAR_POPULAR_LOAD_PULL, null,
					true);
		}
		// Marks the held data for replacement. Even when a request is already running and
		// startPopApiTask returns early, that request's result clears the old data.
		mReload = true;
		// Removed first, like the other footer additions.
		mListView.removeFooterView(mAdapter.getFooterView());
		mListView.addFooterView(mAdapter.getFooterView(),
				null, false);
		startPopApiTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A CoreException from either logging call is swallowed.
			stampAsync(k.POP_POP_START, true);
			stampScreen(k.POP_POP_START);
		} catch (calvizo.core.exception.CoreException e) {
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {
		// Only a RESULT_OK reply from the comment screen that carries DELETE_POST_ID is handled.
		// The first post with that identifier is removed from mAdapter.getData() and the list is
		// refreshed; an id with no matching post changes nothing.
		if (requestCode == REQUEST_CODE_COMMENT
				&& resultCode == Activity.RESULT_OK) {
			if (bundle != null) {
				String id = bundle.getString(SnsCommentFragment.DELETE_POST_ID);
				if (id != null) {
					ApiResponseSnsTimelinesPostsDto dto = null;
					for (ApiResponseSnsTimelinesPostsDto item : mAdapter
							.getData()) {
						if (id.equals(item.identifier)) {
							dto = item;
							break;
						}
					}
					if (dto != null) {
						mAdapter.getData().remove(dto);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
