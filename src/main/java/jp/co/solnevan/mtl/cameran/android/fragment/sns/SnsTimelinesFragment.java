/*
 * Shows either a home timeline (dto type 0) or one user's profile feed (dto type 1) in a
 * pull-to-refresh list, and handles likes, comments, reports, deletion, blocking, sharing and a
 * points/product area for that list. onResume calls startApiTask. Type 0 starts the timeline
 * request directly, while type 1 first loads the account, and that response starts the user feed
 * and, for tracked users, the product list. Each callback stores its response in mSnsTimelinesDto
 * or mSnsUserTimelinesDto, passes it to SnsTimelinesAdapter and then calls updateFooterView. A
 * null task field means no request is in flight, and mReload resets the paging cursor until the
 * next successful response consumes it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.PhotoDetailViewActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemSubscriptionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.fragment.ReviewAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsTimelinesAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsBlockUserTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsDeleteBlockUserTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsDeletePhotoTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostLikesAddTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostLikesDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostReportTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddProductItemSubscriptionTask;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.JsonCacheManager;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.android.util.MentionStringUtil;
import jp.co.solnevan.mtl.cameran.android.util.versionchecker.NotificationUtilEx;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityType;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddUserStatusTask;
import jp.co.solnevan.mtl.cameran.android.reward.ConsumePointFlow;

/**
 * Receives its own view clicks through onClickExec, and receives account-menu, alert-dialog,
 * photo-option and SNS auth callbacks because it passes itself as the listener when it opens those
 * dialogs and the SnsManager.
 */
@SuppressLint("InflateParams")
public class SnsTimelinesFragment extends CommonSnsShareWithProfileChangeBroadcastFragment
		implements SnsAccountMenuDialogFragment.OnAccountMenuClickListener, SnsAlertDialogFragment.OnDialogClickListener
		, SnsPhotoOptionDialogFragment.OnPhotoOptionClickListener
		, SnsManager.SnsCallback {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	static final String TAG = SnsTimelinesFragment.class.getSimpleName();
	/**
	 * Value sent as "dialog_id" when the home-screen dialog opens; onDialogPositiveClick handles
	 * it as case 1. showSubscriptionConfirmDialog also reuses it, but there the result goes to its
	 * own listener.
	 */
	public static final int DIALOG_ID_OPEN_SCREEN = 1;
	/**
	 * Set by onDialogTopClick for the report confirmation; a positive answer reaches case 2 of
	 * onDialogPositiveClick and sends the report for mSnsTimelinesPostsDto.
	 */
	public static final int DIALOG_ID_INAPPROPRIATE = 2;
	/**
	 * Set by onDialogTopClick for the delete confirmation; a positive answer reaches case 3 of
	 * onDialogPositiveClick and starts startDeletePhotoTask.
	 */
	public static final int DIALOG_ID_DELETE_PHOTO = 3;
	/**
	 * Set by onBlockMenu for the block confirmation; a positive answer reaches case 4 of
	 * onDialogPositiveClick and calls startBlockUserTask(true).
	 */
	public static final int DIALOG_ID_BLOCK_USER = 4;
	/**
	 * Argument key read in onCreateExec. When it is true, cached data with no posts is not shown,
	 * and setShowReviewAlertFlag marks the review alert on profile screens.
	 */
	public static final String FROM_NEWS = "from_news";
	/**
	 * Argument key for a shop user. onCreateViewExec compares its value with the identifier stored
	 * in UserInfoManager to decide whether to open inner tab 1 and start the point flow.
	 */
	public static final String SHOP_USER_IDENTIFIER = "SHOP_USER_IDENTIFIER";

	/**
	 * Read from the "home" argument. It limits the tutorial and the home-screen dialog to the home
	 * timeline; createInstance never sets it, so it stays false there.
	 */
	boolean mIsHome = false;
	private PullToRefreshListView mPullToRefreshListView;
	ListView mListView;
	SnsTimelinesAdapter mAdapter;

	/**
	 * Last timeline response (type 0). Its last post's identifier is the paging cursor for the
	 * next request.
	 */
	ApiResponseSnsTimelinesDto mSnsTimelinesDto;
	/**
	 * Last user-feed response (type 1). Its last entry's identifier is the paging cursor for the
	 * next user-feed request.
	 */
	ApiResponseSnsUserTimelinesDto mSnsUserTimelinesDto;

	/**
	 * User identifier from the "id" argument. isEqualSignupId compares it with the signed-up
	 * user's id to tell the user's own profile apart.
	 */
	String mId;

	/**
	 * Only reload writes this counter, resetting it to zero.
	 */
	int mLoadCnt = 0;
	/**
	 * Set to true each time the view is created, passed to the next startApiTask in onResume, then
	 * cleared, so only the first resume after creation sees true.
	 */
	private boolean mFromOnCreate;
	/**
	 * Set by reload. While true, startApiTask loads even when data exists and both cursors send
	 * "0"; clearOfReload clears it on the first successful response.
	 */
	private boolean mReload;

	/**
	 * When true and inner tab 0 is current, updateFooterView shows the refresh footer instead of
	 * "more". Set after a failed feed response and cleared after a successful one.
	 */
	boolean isVisibleTimelineRefresh;
	/**
	 * The inner-tab-1 counterpart of isVisibleTimelineRefresh, read by updateFooterView.
	 */
	boolean isVisibleLimitedRefresh;

	// view
	private TextView mTitleView;
	/**
	 * Shows the current point count. The point-get click handler parses this text back into a
	 * number, so it must hold digits only.
	 */
	TextView mCurrentPointTextView;
	private TextView mExpireDateView;
	TextView mNoPhotoTextView;
	private ImageView mCurrentPointGetImageView;
	private View mChangeGrid;
	private View mMenuButton;
	private View mCurrentPointLayoutTop;
	private View mCurrentPointLayoutBottom;
	private String mUrlFromShare;
	private RelativeLayout mTutorialLayout;

	private boolean mFromNews;

	private long mStartTime;

	// Point
	private long mCurrentPoint = -1L;
	/**
	 * Together with mCurrentPoint, holds the last values passed to
	 * updateCurrentPointAndExpireDate. -1 means unknown, and these values are the defaults when
	 * the reward screen returns no extras.
	 */
	private long mPointExpire = -1L;

	/**
	 * Product chosen in startConsumePointFlowPreCheck. The subscription dialog reads its name and
	 * product code, and startSubscriptionTask reads its productId.
	 */
	ApiResponseRIDDProductItemDto mSelectedProductDto;
	/**
	 * User status from the last successful status request, stored before the confirmation dialog
	 * is shown.
	 */
	ApiResponseRIDDUserStatusDto mUseStatusDto;

	/**
	 * Teardown run from onDestroyExec. The adapter is detached first so the list stops reading the
	 * lists emptied below. The loaded account is also removed from the app-wide store that the
	 * accounts response filled.
	 */
	private void clearDto() {
		if (mListView != null)
			mListView.setAdapter(null);

		if (mSnsAccountsDto != null)
			CameranApp.removeAccount(mSnsAccountsDto.account);
		mSnsAccountsDto = null;

		if (mSnsTimelinesDto != null) {
			if (mSnsTimelinesDto.posts != null)
				mSnsTimelinesDto.posts.clear();
			mSnsTimelinesDto = null;
		}
		if (mSnsUserTimelinesDto != null) {
			if (mSnsUserTimelinesDto.userFeed != null)
				mSnsUserTimelinesDto.userFeed.clear();
			mSnsUserTimelinesDto = null;
		}
	}

	/**
	 * Runs at the start of each successful feed response. If a reload is pending, it drops both
	 * held responses and the adapter's rows, so the new first page replaces the old list instead
	 * of being appended. It then clears mReload so later pages page from the new tail.
	 */
	final void clearOfReload() {
		if (mReload) {
			mReload = false;
			if (mSnsTimelinesDto != null) {
				if (mSnsTimelinesDto.posts != null) {
					mSnsTimelinesDto.posts.clear();
					mSnsTimelinesDto.posts = null;
				}
			}
			mSnsTimelinesDto = null;

			if (mSnsUserTimelinesDto != null) {
				if (mSnsUserTimelinesDto.userFeed != null) {
					mSnsUserTimelinesDto.userFeed.clear();
					mSnsUserTimelinesDto.userFeed = null;
				}
			}
			mSnsUserTimelinesDto = null;

			if (mAdapter != null) {
				mAdapter.clearTimeline();
				// The footer is rebuilt because the adapter's "finished" state changes once its
				// timeline is cleared.
				updateFooterView();
			}
		}
	}

	/**
	 * Builds a fragment with the keys that onCreateExec reads. "home" is not set, so the result
	 * never counts as the home screen.
	 */
	public static SnsTimelinesFragment createInstance(int type, String id, String identifier) {

		SnsTimelinesFragment fragment = new SnsTimelinesFragment();
		Bundle args = new Bundle();
		args.putInt("dto_type", type);
		args.putString("id", id);
		args.putString(SHOP_USER_IDENTIFIER, identifier);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stops the pull-to-refresh spinner; the view is null before onCreateViewExec and after
	 * teardown.
	 */
	final void dismissPullToRefreshProgress() {
		if (mPullToRefreshListView != null)
			mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Only the home timeline has the tutorial overlay. Its close button routes through
	 * onClickExec, which calls dismissGuide. On 16:10 displays the image's layout params width is
	 * set to 380 dp converted to pixels.
	 */
	private void initTutorial(View view) {
		if (mIsHome && mDtoType == 0) {
			mTutorialLayout = (RelativeLayout) view.findViewById(2131362355);
			View guidClosetButton = mTutorialLayout.findViewById(2131362301);
			guidClosetButton.setOnClickListener(this);
			if (CameranDisplayUtil.isAspect16to10(mContext)) {
				ImageView tutorialImage = (ImageView) mTutorialLayout.findViewById(2131362300);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialImage.getLayoutParams();
				params.width = calvizo.core.http.DisplayUtils.dpToPx(mContext, 380);
			}
		}
	}

	/**
	 * Null-safe comparison: a null mId counts as equal only when the signup id is also null.
	 */
	final boolean isEqualSignupId() {
		return mId == null ? getSignupId() == null : mId.equals(getSignupId());
	}

	/**
	 * True when the loaded account has userType 2; false while no account is loaded.
	 */
	private boolean isOfficialUser(ApiResponseSnsAccountsDto dto) {
		return mSnsAccountsDto != null && mSnsAccountsDto.account.userType == 2;
	}

	/**
	 * Called from onResume and paired with unregisterUnzipReceiver in onPause. The receiver is
	 * created lazily, and nothing is registered while the fragment is detached.
	 */
	private void registerUnzipReceiver() {
		if (mUnzipCompleteBroadcastReceiver == null)
			mUnzipCompleteBroadcastReceiver = new UnzipCompleteBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FilterActivity.ACTION_FILTER_UNZIP_COMPLETE);
		Activity activity = getActivity();
		if (activity != null) {
			activity.registerReceiver(mUnzipCompleteBroadcastReceiver, filter);
		}
	}

	/**
	 * Cache slot 5 holds a user-feed JSON. The first entry whose identifier matches the given post
	 * is removed and the cache is saved again. The loop breaks right after the removal, because
	 * continuing a for-each over a list it just modified would throw
	 * ConcurrentModificationException.
	 */
	final void removeFromMyAccountCacheData(final ApiResponseSnsTimelinesPostsDto dto) {
		String cacheData = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 5);
		ApiResponseSnsUserTimelinesDto refreshDto = new calvizo.lib.json.parser.JsonParser().fromJson(cacheData, ApiResponseSnsUserTimelinesDto.class);
		if (refreshDto != null) {
			for (ApiResponseSnsTimelinesPostsDto postDto : refreshDto.userFeed) {
				if (dto.identifier.equals(postDto.identifier)) {
					refreshDto.userFeed.remove(postDto);
					JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser().toJson(refreshDto), 5);
					break;
				}
			}
		}
	}

	/**
	 * Same as removeFromMyAccountCacheData, but for the timeline JSON in cache slot 0. It returns
	 * early on a null post, a null identifier or an empty cache.
	 */
	final void removeFromTimelineCacheData(final ApiResponseSnsTimelinesPostsDto dto) {
		if (dto == null || dto.identifier == null)
			return;
		String cacheData = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 0);
		if (cacheData == null)
			return;
		ApiResponseSnsTimelinesDto refreshDto = new calvizo.lib.json.parser.JsonParser().fromJson(cacheData, ApiResponseSnsTimelinesDto.class);
		if (refreshDto != null && refreshDto.posts != null) {
			for (ApiResponseSnsTimelinesPostsDto postDto : refreshDto.posts) {
				if (dto.identifier.equals(postDto.identifier)) {
					refreshDto.posts.remove(postDto);
					JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser().toJson(refreshDto), 0);
					break;
				}
			}
		}
	}

	/**
	 * Marks the adapter's last row, rebuilds the footer, then scrolls to the end 200 ms later.
	 * mListView is checked again inside the Runnable because the view can be destroyed before it
	 * runs.
	 */
	final void setLastDataView() {
		if (mListView != null && mAdapter != null) {

			mAdapter.setTimeLineLastRowPos();
			updateFooterView();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null)
						mListView.setSelection(mListView.getCount());
				}
			}, 200);
		}
	}

	/**
	 * Request task fields. The feed, accounts, block and delete paths test for null before
	 * starting a new task, and their callbacks set the field back to null, so each of those paths
	 * allows one request at a time.
	 */
	ApiRequestCommonTask<ApiRequestSnsTimelinesDto, ApiResponseSnsTimelinesDto> mTimelinesTask;
	ApiRequestCommonTask<ApiRequestSnsUserTimelinesDto, ApiResponseSnsUserTimelinesDto> mUserTimelineTask;
	ApiRequestCommonTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto> mProductsItemListTask;
	ApiRequestSnsAccountsTask mAccountsTask;
	RiddProductItemSubscriptionTask mSubscriptionTask;
	RiddUserStatusTask mUserStatusTask;
	ApiRequestSnsPostLikesAddTask mPostLikesAddTask;
	ApiRequestSnsPostLikesDeleteTask mPostLikesDeleteTask;
	ApiRequestSnsPostReportTask mPostReportTask;
	ApiRequestSnsDeletePhotoTask mDeletePhotoTask;
	ApiRequestSnsBlockUserTask mBlockUserTask;
	ApiRequestSnsDeleteBlockUserTask mDeleteBlockUserTask;

	/**
	 * 1-based page number for the product list. The product response sets it to nextPageNum, and
	 * reload or a successful subscription resets it to 1.
	 */
	int mProductItemPage = 1;

	/**
	 * Read only in the scroll listener's user-feed branch to decide whether to fetch more products
	 * alongside the feed. Tab 1 paging uses the adapter's finish flag instead.
	 */
	boolean canLoadingProducts = true;

	/**
	 * Every product-list task is added here. A request for page 1 cancels all tasks still queued,
	 * so a late reply to an older page cannot add products to a restarted list.
	 */
	LinkedBlockingQueue<ApiRequestCommonTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto>> mProductTaskQueue = new LinkedBlockingQueue<>();

	/**
	 * Account shown in the profile header. Block state, follow state and the premium URL are read
	 * from its account field.
	 */
	ApiResponseSnsAccountsDto mSnsAccountsDto;

	/**
	 * Post identifier mapped to the post while a like or unlike request is pending. Taps on such a
	 * post are ignored. Entries are removed on a successful response, and onResume clears the
	 * whole map.
	 */
	Map<String, ApiResponseSnsTimelinesPostsDto> mRunningLikeMap = new HashMap<>();

	/**
	 * Callback for the home timeline. onCache shows stored data first; onResponse appends the next
	 * page or, after a reload, replaces the list.
	 */
	private AsyncTaskCallback<ApiResponseSnsTimelinesDto> mTimelinesCallback = new AsyncTaskCallback<ApiResponseSnsTimelinesDto>() {

		@Override
		public void onCache(ApiResponseSnsTimelinesDto dto) {
			// Stored even when the cached data is not shown, so the paging cursor and the
			// "refresh" tap test in onClickExec can still use it.
			mSnsTimelinesDto = dto;

			// ニュースから来た場合、データが無ければ表示しない
			if (!mFromNews
					|| (mSnsTimelinesDto != null && mSnsTimelinesDto.posts != null && !mSnsTimelinesDto.posts
							.isEmpty())) {
				if (mListView != null)
					mListView.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mAdapter.setNoDataMessageView(mNoPhotoTextView);
				mAdapter.setTimeline(dto, mId);
				updateFooterView();
			}
		}

		@Override
		public void onPre() {
		}

		@Override
		public void onResponse(ApiResponseSnsTimelinesDto dto) {
			// Cleared first so the next scroll can start another page even if the code below
			// throws.
			mTimelinesTask = null;
			dismissPullToRefreshProgress();
			if (ApiRequestCommonTask.isSuccess(dto)) {
				// Must run before the assignment below: clearOfReload nulls mSnsTimelinesDto, so
				// reversed order would drop the new response.
				clearOfReload();
				mSnsTimelinesDto = dto;

				mAdapter.clearNoDataMessageView();
				updateTextAsMensionString(dto.posts);
				mAdapter.addTimeline(mSnsTimelinesDto);
				// isVisibleTimelineRefresh decides whether updateFooterView shows a "refresh"
				// footer; tapping it routes back to the "refresh" tag in onClickExec.
				isVisibleTimelineRefresh = false;
			} else {
				isVisibleTimelineRefresh = true;
				showError(dto);
			}
			updateFooterView();
		}

		@Override
		public void onFailureCallBack(ApiResponseSnsTimelinesDto dto) {
			// On transport failure the list is hidden and the no-photo message shown; the held
			// data stays for the next attempt.
			mTimelinesTask = null;
			dismissPullToRefreshProgress();
			mNoPhotoTextView.setVisibility(View.VISIBLE);
			if (mListView != null)
				mListView.setVisibility(View.GONE);
		}

		@Override
		public void onErrorCallBack(ApiResponseSnsTimelinesDto dto) {
			mTimelinesTask = null;
			dismissPullToRefreshProgress();
			mNoPhotoTextView.setVisibility(View.VISIBLE);
			if (mListView != null)
				mListView.setVisibility(View.GONE);
		}
	};

	/**
	 * User-feed counterpart of mTimelinesCallback. It works the same way, but it writes
	 * mSnsUserTimelinesDto and calls the adapter's user-timeline methods.
	 */
	private AsyncTaskCallback<ApiResponseSnsUserTimelinesDto> mUserTimelinesCallback =
			new AsyncTaskCallback<ApiResponseSnsUserTimelinesDto>() {

				@Override
				public void onCache(ApiResponseSnsUserTimelinesDto dto) {
					mSnsUserTimelinesDto = dto;

					// ニュースから来た場合、データが無ければ表示しない
					if (!mFromNews
							|| (mSnsUserTimelinesDto != null && mSnsUserTimelinesDto.userFeed != null && !mSnsUserTimelinesDto.userFeed
									.isEmpty())) {
						if (mListView != null)
							mListView.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						mAdapter.setNoDataMessageView(mNoPhotoTextView);
						mAdapter.setUserTimeline(dto, mId);
						updateFooterView();
					}
				}

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseSnsUserTimelinesDto dto) {
					mUserTimelineTask = null;
					dismissPullToRefreshProgress();
					if (ApiRequestCommonTask.isSuccess(dto)) {
						// Same order as the timeline callback: clearOfReload nulls
						// mSnsUserTimelinesDto, so it must run before the assignment.
						clearOfReload();
						mSnsUserTimelinesDto = dto;

						mAdapter.clearNoDataMessageView();
						updateTextAsMensionString(dto.userFeed);
						mAdapter.addUserTimeline(mSnsUserTimelinesDto);
						isVisibleTimelineRefresh = false;
					} else {
						isVisibleTimelineRefresh = true;
						showError(dto);
					}
					updateFooterView();
				}

				@Override
				public void onFailureCallBack(ApiResponseSnsUserTimelinesDto dto) {
					mUserTimelineTask = null;
					dismissPullToRefreshProgress();
					mNoPhotoTextView.setVisibility(View.VISIBLE);
					if (mListView != null)
						mListView.setVisibility(View.GONE);
				}

				@Override
				public void onErrorCallBack(ApiResponseSnsUserTimelinesDto dto) {
					mUserTimelineTask = null;
					dismissPullToRefreshProgress();
					mNoPhotoTextView.setVisibility(View.VISIBLE);
					if (mListView != null)
						mListView.setVisibility(View.GONE);
				}
			};

	/**
	 * Appends a page of products and updates paging. Example: the first reply has hasNextPage true
	 * and nextPageNum 2, and the adapter now holds products. canLoadingProducts ends up false, so
	 * scrolling the user feed stops fetching product pages, while inner tab 1 still pages by its
	 * own finish flag.
	 */
	private AsyncTaskCallback<ApiResponseRIDDProductItemListDto> mProductItemListCallback =
			new AsyncTaskCallback<ApiResponseRIDDProductItemListDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseRIDDProductItemListDto dto) {

					if (ApiRequestCommonTask.isSuccess(dto)) {

						mAdapter.clearNoDataMessageView();
						mAdapter.addProducts(dto.items);
						mAdapter.notifyDataSetChanged();

						// The page number comes from the server, not from a local increment, so a
						// skipped or repeated reply cannot move the page count.
						canLoadingProducts = dto.hasNextPage;
						mProductItemPage = dto.nextPageNum;
						if (mAdapter.hasProducts() && mProductItemPage == 2) {
							canLoadingProducts = false;
						}
						updateFooterView();

					} else {
						showError(dto);
					}
				}

				@Override
				public void onFailureCallBack(ApiResponseRIDDProductItemListDto dto) {
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseRIDDProductItemListDto dto) {
					showError(dto);
				}
			};

	/**
	 * Handles the point-use user status. dismissProgress closes the spinner that
	 * startUserStatusApiTask opened, then success moves on to the confirmation dialog.
	 */
	private AsyncTaskCallback<ApiResponseRIDDUserStatusDto> mUserStatusCallback =
			new AsyncTaskCallback<ApiResponseRIDDUserStatusDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseRIDDUserStatusDto dto) {
					dismissProgress();
					if (ApiRequestCommonTask.isSuccess(dto)) {
						mUseStatusDto = dto;
						showSubscriptionConfirmDialog(dto);
					} else {
						showError(dto);
					}
				}

				@Override
				public void onFailureCallBack(ApiResponseRIDDUserStatusDto dto) {
					dismissProgress();
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseRIDDUserStatusDto dto) {
					dismissProgress();
					showError(dto);
				}
			};

	/**
	 * After a successful subscription the product list restarts from page 1. That cancels any
	 * queued product tasks, so the list reloads with current data.
	 */
	private AsyncTaskCallback<ApiResponseDto> mSubscriptionCallback =
			new AsyncTaskCallback<ApiResponseDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseDto dto) {
					dismissProgress();
					if (ApiRequestCommonTask.isSuccess(dto)) {
						mProductItemPage = 1;
						startProductItemListApiTask();
					} else {
						showError(dto);
					}
				}

				@Override
				public void onFailureCallBack(ApiResponseDto dto) {
					dismissProgress();
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseDto dto) {
					dismissProgress();
					showError(dto);
				}
			};

	/**
	 * The like count was already raised before the request, so success only clears the pending
	 * entry. A rejected reply goes through onFailureCallBack and shows an error.
	 */
	private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mPostLikesAddCallback =
			new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseSnsPostLikeDto dto) {
					if (ApiRequestCommonTask.isSuccess(dto)) {
						deleteRunningTask(dto.postIdentifier);
					} else {
						onFailureCallBack(dto);
					}
				}

				@Override
				public void onFailureCallBack(ApiResponseSnsPostLikeDto dto) {
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseSnsPostLikeDto dto) {
					showError(dto);
				}
			};

	/**
	 * Mirrors mPostLikesAddCallback for unlike; the count was already lowered before the request.
	 */
	private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mPostLikesDeleteCallback =
			new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseSnsPostLikeDto dto) {
					if (ApiRequestCommonTask.isSuccess(dto)) {
						deleteRunningTask(dto.postIdentifier);
					} else {
						onFailureCallBack(dto);
					}
				}

				@Override
				public void onFailureCallBack(ApiResponseSnsPostLikeDto dto) {
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseSnsPostLikeDto dto) {
					showError(dto);
				}
			};

	/**
	 * Report requests give no feedback on success; only an error is shown.
	 */
	private AsyncTaskCallback<ApiResponseDto> mPostReportCallback =
			new AsyncTaskCallback<ApiResponseDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(final ApiResponseDto dto) {
					if (!ApiRequestCommonTask.isSuccess(dto)) {
						showError(dto);
					}
				}

				@Override
				public void onFailureCallBack(final ApiResponseDto dto) {
					showError(dto);
				}

				@Override
				public void onErrorCallBack(final ApiResponseDto dto) {
					showError(dto);
				}
			};

	/**
	 * Deletes the post held in mSnsTimelinesPostsDto, which the photo menu set. On success the
	 * post is removed from both JSON caches before reload, so onCache during the reload cannot
	 * bring it back.
	 */
	private AsyncTaskCallback<ApiResponseDto> mDeletePhotoCallback =
			new AsyncTaskCallback<ApiResponseDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(final ApiResponseDto dto) {
					mDeletePhotoTask = null;
					dismissProgress();
					if (ApiRequestCommonTask.isSuccess(dto)) {
						removeFromTimelineCacheData(mSnsTimelinesPostsDto);
						removeFromMyAccountCacheData(mSnsTimelinesPostsDto);
						reload();
					} else {
						showError(dto);
					}
				}

				@Override
				public void onFailureCallBack(final ApiResponseDto dto) {
					mDeletePhotoTask = null;
					dismissProgress();
					showError(dto);
				}

				@Override
				public void onErrorCallBack(final ApiResponseDto dto) {
					mDeletePhotoTask = null;
					dismissProgress();
					showError(dto);
				}
			};

	/**
	 * updateBlockStatus shows the result toast or error and dismisses progress for both success
	 * and rejection.
	 */
	private AsyncTaskCallback<ApiResponseSnsBlockDto> mBlockUserCallback =
			new AsyncTaskCallback<ApiResponseSnsBlockDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseSnsBlockDto dto) {
					mBlockUserTask = null;
					updateBlockStatus(dto);
				}

				@Override
				public void onFailureCallBack(ApiResponseSnsBlockDto dto) {
					mBlockUserTask = null;
					dismissProgress();
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseSnsBlockDto dto) {
					mBlockUserTask = null;
					dismissProgress();
					showError(dto);
				}
			};

	/**
	 * Unblock counterpart of mBlockUserCallback, sharing updateBlockStatus.
	 */
	private AsyncTaskCallback<ApiResponseSnsBlockDto> mDeleteBlockUserCallback =
			new AsyncTaskCallback<ApiResponseSnsBlockDto>() {

				@Override
				public void onPre() {
				}

				@Override
				public void onResponse(ApiResponseSnsBlockDto dto) {
					mDeleteBlockUserTask = null;
					updateBlockStatus(dto);
				}

				@Override
				public void onFailureCallBack(ApiResponseSnsBlockDto dto) {
					mDeleteBlockUserTask = null;
					dismissProgress();
					showError(dto);
				}

				@Override
				public void onErrorCallBack(ApiResponseSnsBlockDto dto) {
					mDeleteBlockUserTask = null;
					dismissProgress();
					showError(dto);
				}
			};

	/**
	 * Opens the comment screen for a post. It uses the same request code that onFragmentResult
	 * checks, so a post deleted there is removed from this list when the user comes back.
	 */
	final void startCommentActivity(ApiResponseSnsTimelinesPostsDto dto, boolean isKeyboard, boolean isComment, int from) {
		Bundle args = new Bundle();
		args.putParcelable(SnsCommentFragment.POST_DTO, dto);
		args.putBoolean(SnsCommentFragment.DISPLAY_KEYBORAD_FLAG, isKeyboard);
		args.putBoolean(SnsCommentFragment.DO_SCROLL, isComment);
		args.putInt(SnsCommentFragment.FROM_SRC, from);
		SnsCommentFragment fragment = new SnsCommentFragment();
		fragment.setArguments(args);
		nextFragmentForResult(fragment, jp.co.solnevan.mtl.cameran.android.constants.j.a);
	}

	/**
	 * Opens another user's profile (dto type 1) on top of the given fragment.
	 */
	public static void startFragment(CommonFragment fragment, String id) {
		Fragment nextFragment = new SnsTimelinesFragment();
		Bundle args = new Bundle();
		args.putInt("dto_type", 1);
		args.putString("id", id);
		nextFragment.setArguments(args);
		fragment.nextFragment(nextFragment);
	}

	/**
	 * A null args keeps whatever arguments the fragment already has.
	 */
	private void startNextFragment(Fragment nextFragment, Bundle args) {
		if (args != null)
			nextFragment.setArguments(args);
		nextFragment(nextFragment);
	}

	/**
	 * Requests one page of products for mId. The "more" footer is shown only when inner tab 1 is
	 * on screen, and the token and token check are added only for a registered user.
	 */
	final void startProductItemListApiTask() {
		Logger.debug(TAG, "startProductItemListApiTask");
		if (mAdapter != null && mAdapter.getCurrentInnerTab() == 1) {
			visibleFooterMore();
		}

		ApiRequestRIDDProductItemListDto dto = new ApiRequestRIDDProductItemListDto();

		boolean isRegisteredSns = UserInfoManager.isRegistSns(this);

		if (isRegisteredSns) {
			dto.token = getAppToken();
		}

		dto.userIdentifier = mId;
		dto.locale = DeviceUtil.getLocale(mContext).toString();
		dto.pageNum = mProductItemPage;

		// Page 1 means a fresh list, so every earlier product task is cancelled. Example: pages 1
		// and 2 were queued and a reload asks for page 1 again; both old tasks are cancelled.
		if (mProductItemPage == 1) {
			for (ApiRequestCommonTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto> task : mProductTaskQueue)
				task.cancel(true);
		}

		mProductsItemListTask = new ApiRequestCommonTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto>(mContext, mProductItemListCallback) {

			@Override
			public ApiResponseRIDDProductItemListDto doNetworkSafety(ApiRequestRIDDProductItemListDto... params) {
				ApiRequestRIDDProductItemListDto dto = params[0];

				RIDDPeopleApi api = CameranRestAdapter.createRIDDPeopleApi();
				return api.itemList(dto);
			}
		};

		// The task is registered with the base class through addTask and also kept in the queue
		// for cancellation on the next page-1 request.
		addTask(mProductsItemListTask);
		mProductTaskQueue.add(mProductsItemListTask);

		mProductsItemListTask.setExecTokenCheck(isRegisteredSns);
		mProductsItemListTask.execute(dto);
	}

	/**
	 * Opens a profile only when it differs from the one shown, so tapping the current user's name
	 * does not stack the same profile again. An empty mId always opens.
	 */
	private void startSelf(int type, String id) {
		if (calvizo.core.http.StringUtils.isEmpty(mId) || !mId.equals(id)) {
			Bundle args = new Bundle();
			args.putInt("dto_type", type);
			args.putString("id", id);
			startNextFragment(new SnsTimelinesFragment(), args);
		}
	}

	/**
	 * アカウント画面のデータを取得
	 */
	private void startSnsAccountsApiTask(boolean force, boolean fromOnCreate) {

		// Loads the profile account for mId. Its response, not this method, starts the feed and
		// product requests, so the feed waits for the account.
		Logger.debug(TAG, "startSnsAccountsApiTask mAccountsTask:" + mAccountsTask);
		if (mAccountsTask == null) {
			visibleFooterMore();
			mAccountsTask = new ApiRequestSnsAccountsTask(getActivityNotNull(), getAccountsTaskCallBack(force, fromOnCreate));
			addTask(mAccountsTask);
			mAccountsTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mAccountsTask.execute(getAppToken(), mId);
		}
	}

	/**
	 * force and fromOnCreate are captured per call. force becomes startTabApiTask's keep as
	 * !force, so a forced load (reload or refresh) resets the product list to page 1.
	 */
	private AsyncTaskCallback<ApiResponseSnsAccountsDto> getAccountsTaskCallBack(final boolean force, final boolean fromOnCreate) {
		return new AsyncTaskCallback<ApiResponseSnsAccountsDto>() {

			@Override
			public void onCache(ApiResponseSnsAccountsDto dto) {
				// Cached account data only refreshes the header. Points and the feed wait for the
				// live response.
				mSnsAccountsDto = dto;
				mAdapter.clearAccountArea();
				mAdapter.updateAccountArea(mSnsAccountsDto);
			}

			@Override
			public void onPre() {
			}

			@Override
			public void onResponse(ApiResponseSnsAccountsDto dto) {
				mAccountsTask = null;
				if (ApiRequestCommonTask.isSuccess(dto)) {
					mSnsAccountsDto = dto;
					// The account is also put into the app-wide store; clearDto removes it again
					// on destroy.
					CameranApp.putAccount(dto.account);
					mAdapter.clearAccountArea();
					mAdapter.updateAccountArea(mSnsAccountsDto);
					updateCurrentPointAndExpireDate(dto.account.point, dto.account.pointExpiredAt);

					// isUser is true, so the user feed always starts here, and the product list
					// starts too when ActivityLogger tracks mId.
					startTabApiTask(!force, true);
				} else {
					showError(dto);
				}
			}

			@Override
			public void onFailureCallBack(ApiResponseSnsAccountsDto dto) {
				mAccountsTask = null;
				showError(dto);
			}

			@Override
			public void onErrorCallBack(ApiResponseSnsAccountsDto dto) {
				mAccountsTask = null;
				showError(dto);
			}
		};
	}

	/**
	 * Sends a like. The callback only clears the pending entry, so the caller must adjust the
	 * shown count itself.
	 */
	final void startSnsPostLikesAddApiTask(String postId, String userId) {

		mPostLikesAddTask = new ApiRequestSnsPostLikesAddTask(mContext, mPostLikesAddCallback);
		mPostLikesAddTask.executePost(getAppToken(), postId, userId);
	}

	/**
	 * Sends an unlike by post identifier.
	 */
	private void startSnsPostLikesDeleteApiTask(String postId, String userId) {

		mPostLikesDeleteTask = new ApiRequestSnsPostLikesDeleteTask(mContext, mPostLikesDeleteCallback);
		mPostLikesDeleteTask.executePost(getAppToken(), postId);
	}

	/**
	 * Reports a post; success gives no user-facing result.
	 */
	private void startSnsPostReportTask(String postId) {

		mPostReportTask = new ApiRequestSnsPostReportTask(mContext, mPostReportCallback);
		mPostReportTask.execute(getAppToken(), postId);
	}

	/**
	 * タイムラインデータを開始してデータを表示
	 */
	final void startSnsTimelinesApiTask() {
		Logger.debug(TAG, "startSnsTimelinesApiTask");
		// At most one timeline request runs; a scroll that stops again while a page is loading
		// does nothing.
		if (mTimelinesTask == null) {
			visibleFooterMore();
			ApiRequestSnsTimelinesDto dto = new ApiRequestSnsTimelinesDto();

			dto.token = getAppToken();

			// Paging cursor: the request carries the identifier of the last post already held, so
			// the server continues after it. On AsyncTaskCallback reload, or when nothing is held yet, "0" asks
			// for the first page.
			if (mSnsTimelinesDto != null && mSnsTimelinesDto.posts != null
					&& mSnsTimelinesDto.posts.size() > 0 && !mReload) {
				dto.identifier = mSnsTimelinesDto.posts.get(mSnsTimelinesDto.posts.size() - 1).identifier;
			} else {
				dto.identifier = "0";
			}

			mTimelinesTask = new ApiRequestCommonTask<ApiRequestSnsTimelinesDto, ApiResponseSnsTimelinesDto>(mContext, mTimelinesCallback) {

				@Override
				public ApiResponseSnsTimelinesDto doNetworkSafety(ApiRequestSnsTimelinesDto... params) {
					ApiRequestSnsTimelinesDto dto = params[0];

					SnsApi api = CameranRestAdapter.createSnsApi();
					return api.timeline(dto);
				}
			};
			addTask(mTimelinesTask);
			mTimelinesTask.executeSafety(dto);
		}
	}

	/**
	 * Same cursor rule as startSnsTimelinesApiTask, with mId added as the profile to load. The
	 * "more" footer appears only when inner tab 0 is shown.
	 */
	final void startSnsUserTimelineApiTask() {
		Logger.debug(TAG, "startSnsUserTimelineApiTask");
		if (mUserTimelineTask == null) {
			if (mAdapter != null && mAdapter.getCurrentInnerTab() == 0)
				visibleFooterMore();
			ApiRequestSnsUserTimelinesDto dto = new ApiRequestSnsUserTimelinesDto();

			dto.token = getAppToken();

			if (mSnsUserTimelinesDto != null && mSnsUserTimelinesDto.userFeed != null && mSnsUserTimelinesDto.userFeed.size() > 0 && !mReload) {
				dto.identifier = mSnsUserTimelinesDto.userFeed.get(mSnsUserTimelinesDto.userFeed.size() - 1).identifier;
			} else {
				dto.identifier = "0";
			}
			dto.id = mId;

			mUserTimelineTask = new ApiRequestCommonTask<ApiRequestSnsUserTimelinesDto, ApiResponseSnsUserTimelinesDto>(mContext, mUserTimelinesCallback) {

				@Override
				public ApiResponseSnsUserTimelinesDto doNetworkSafety(ApiRequestSnsUserTimelinesDto... params) {
					ApiRequestSnsUserTimelinesDto dto = params[0];

					SnsApi api = CameranRestAdapter.createSnsApi();
					return api.userTimeline(dto);
				}

			};
			addTask(mUserTimelineTask);
			mUserTimelineTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mUserTimelineTask.executeSafety(dto);
		}
	}

	/**
	 * Subscribes the signed-in user to mSelectedProductDto. A CoreException closes the progress
	 * that startUserStatusApiTask opened and is logged.
	 */
	final void startSubscriptionTask() {
		try {
			mSubscriptionTask = new RiddProductItemSubscriptionTask(mContext, mSubscriptionCallback);
			addTask(mSubscriptionTask);

			ApiRequestRIDDProductItemSubscriptionDto dto = new ApiRequestRIDDProductItemSubscriptionDto();
			dto.token = getAppToken();

			dto.productId = mSelectedProductDto.productId;
			mSubscriptionTask.executeSafety(dto);

		} catch (CoreException e) {
			dismissProgress();
			Logger.logException(e);
		}
	}

	/**
	 * isUser true, which the accounts response passes, starts the user feed and, for tracked
	 * users, the product list. In that branch keep false restarts products at page 1. With isUser
	 * false only the current inner tab's data is requested, and products are requested only when
	 * keep is true.
	 */
	final void startTabApiTask(boolean keep, boolean isUser) {
		Logger.debug(TAG, "startTabApiTask");
		if (isUser) {
			startSnsUserTimelineApiTask();
			if (ActivityLogger.isTracked(mContext, mId)) {
				if (!keep)
					mProductItemPage = 1;
				startProductItemListApiTask();
			}
		} else {
			if (mAdapter.getCurrentInnerTab() == 0) {
				startSnsUserTimelineApiTask();
			} else {
				if (ActivityLogger.isTracked(mContext, mId)) {
					if (keep)
						startProductItemListApiTask();
				}
			}
		}
	}

	/**
	 * Shows progress before the request; every branch of mUserStatusCallback dismisses it.
	 */
	final void startUserStatusApiTask() {
		Logger.debug(TAG, "startUserStatusApiTask");
		showProgress();

		mUserStatusTask = new RiddUserStatusTask(mContext, mUserStatusCallback);
		mUserStatusTask.requestUserStatus(getAppToken());
		addTask(mUserStatusTask);
	}

	/**
	 * The field is nulled after unregistering so registerUnzipReceiver builds a fresh receiver. A
	 * second unregister of the same receiver would throw IllegalArgumentException.
	 */
	private void unregisterUnzipReceiver() {
		if (mUnzipCompleteBroadcastReceiver != null) {
			Activity act = getActivity();
			if (act != null) {
				act.unregisterReceiver(mUnzipCompleteBroadcastReceiver);
			}
			mUnzipCompleteBroadcastReceiver = null;
		}
	}

	/**
	 * Returns true only for a successful reply about the shown account. The toast is chosen from
	 * the state before the change, the block flag is copied from the reply, and when the old state
	 * was not blocked the follow flag is also cleared.
	 */
	final boolean updateBlockStatus(ApiResponseSnsBlockDto dto) {

		boolean ret = false;
		if (ApiRequestCommonTask.isSuccess(dto)) {
			if (mSnsAccountsDto != null && mSnsAccountsDto.account != null && dto.user.identifier.equals(mSnsAccountsDto.account.identifier)) {
				boolean isBlock = SnsConstants.flagTrue.equals(mSnsAccountsDto.account.block);
				showToast(isBlock ? 2131493652 : 2131493646);

				// isBlock is read before the new block value is copied from the response, so it
				// holds the state before this request. When that state was "not blocked", the
				// request was AsyncTaskCallback block, so follow is also cleared.
				if (!isBlock) { // ブロック時はフォローも解除
					mSnsAccountsDto.account.follow = SnsConstants.flagFalse;
					mAdapter.updateAccountArea(mSnsAccountsDto);
				}
				mSnsAccountsDto.account.block = dto.user.block;
				ret = true;
			}

		} else if (dto != null && dto.error != null && "err.076".equals(dto.error.code)) {
			// This error code marks the user as blocked. ret stays false, so the error is still
			// shown below.
			mSnsAccountsDto.account.block = "true";
		}

		if (!ret) {
			showError(dto);
		}
		dismissProgress();

		return ret;
	}

	/**
	 * A current value of -1 hides the count. The expiry line shows only when both values are
	 * positive, and expire is in seconds, so it is multiplied by 1000 for Date. Example: current
	 * 120 and expire 1000 give "120" and a Date of 1,000,000 ms. Points 0 hide the expiry.
	 */
	final void updateCurrentPointAndExpireDate(long current, long expire) {
		if (mCurrentPointTextView != null) {
			if (current == -1L)
				mCurrentPointTextView.setVisibility(View.INVISIBLE);
			else {
				mCurrentPointTextView.setVisibility(View.VISIBLE);
				mCurrentPointTextView.setText(String.valueOf(current));
			}
		}

		mCurrentPoint = current;

		if (mExpireDateView != null) {
			if (mCurrentPoint > 0 && expire > 0) {
				mExpireDateView.setVisibility(View.VISIBLE);
				String date = DateFormatUtils.formatDateLong(getAppContext(),
						new Date(expire * 1000));
				mExpireDateView.setText(getString(2131493510, date));
			} else {
				mExpireDateView.setVisibility(View.INVISIBLE);
			}
			// Stored only when the expiry view exists, so before view creation mPointExpire keeps
			// its old value.
			mPointExpire = expire;
		}
	}

	/**
	 * Rebuilds the single adapter footer. It is removed first so addFooterView never adds it
	 * twice. Priority is refresh, then "more", then, on tab 1 only, a height adjuster; on tab 0
	 * with nothing pending no footer is added.
	 */
	final void updateFooterView() {
		if (mListView != null && mAdapter != null) {
			mListView.removeFooterView(mAdapter.getFooterView());

			final int innerTabPos = mAdapter.getCurrentInnerTab();
			int count = 0;
			List<ApiResponseRIDDProductItemDto> products = mAdapter.getProducts();
			if (products != null)
				count = products.size();
			// With exactly one product whose description equals that string resource, the method
			// returns after the removal above, so no footer is shown.
			if (count == 1) {
				ApiResponseRIDDProductItemDto dto = products.get(0);
				if (dto.description != null) {
					if (dto.description
							.equals(mContext.getString(2131493539)))
						return;
				}
			}

			// Example: tab 0 after a failed feed request makes appendedRefresh true, so the
			// refresh footer wins even if more pages remain.
			boolean appendedRefresh = (isVisibleTimelineRefresh && innerTabPos == 0) || (isVisibleLimitedRefresh && innerTabPos == 1);

			boolean appendedMore = (!mAdapter.isFinishGetTimeLineData() && innerTabPos == 0)
					|| (!mAdapter.isFinishGetLimitedData() && innerTabPos == 1);

			if (appendedRefresh) {
				mAdapter.visibleFooterRefresh();
				mListView.addFooterView(mAdapter.getFooterView(), null, false);
			} else if (appendedMore) {
				mAdapter.visibleFooterMore();
				mListView.addFooterView(mAdapter.getFooterView(), null, false);
			} else if (mAdapter.getCurrentInnerTab() == 1) {
				mAdapter.visibleFooterAdjustHeight();
				mListView.addFooterView(mAdapter.getFooterView(), null, false);
			}

		}
	}

	/**
	 * Posts with mention users get their text rebuilt from mentionText. userPositions is filled
	 * with the mentioned users' offsets for the adapter. Posts without mentions keep their text.
	 */
	final void updateTextAsMensionString(List<ApiResponseSnsTimelinesPostsDto> data) {
		if (data == null || data.isEmpty())
			return;

		for (ApiResponseSnsTimelinesPostsDto dto : data) {
			if (dto.mentionUsers == null || dto.mentionUsers.isEmpty()) {
				continue;
			}
			try {
				dto.userPositions = new SparseArray<>();
				dto.text = MentionStringUtil.getMentionString(dto.mentionText, dto.mentionUsers, dto.userPositions, getActivityNotNull()
						, MentionStringUtil.FLAG_POST_MENTION);
			} catch (CoreException e) {
				// On failure the post shows empty text with no mention positions instead of
				// half-built data.
				dto.userPositions.clear();
				dto.userPositions = null;
				dto.text = "";
				Logger.logException(e);
			}
		}
	}

	/**
	 * Shows or hides the top and bottom point layouts together; showing them also records a view
	 * event.
	 */
	final void visibleCurrentPointView(boolean visible) {
		if (mCurrentPointLayoutTop != null) {
			mCurrentPointLayoutTop.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (mCurrentPointLayoutBottom != null) {
			mCurrentPointLayoutBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		if (visible) {
			LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
			options.put(l.on_view, "ProfileView");
			stampAsync(k.POINT_VIEW_SHOW, options, true);
		}
	}

	private void visibleFooterMore() {
		if (mAdapter != null)
			mAdapter.visibleFooterMore();
	}

	/**
	 * Empties only one held response: the timeline if mSnsTimelinesDto is set, otherwise the user
	 * feed. Each post's nested lists are cleared, then the list itself, then the adapter's rows.
	 */
	public void clearData() {

		List<ApiResponseSnsTimelinesPostsDto> data = null;
		if (mSnsTimelinesDto != null) {
			if (mSnsTimelinesDto.posts != null) {
				data = mSnsTimelinesDto.posts;
				// The response is nulled only when its list existed; a response with a null list
				// stays held.
				mSnsTimelinesDto.posts = null;
				mSnsTimelinesDto = null;
			}
		} else if (mSnsUserTimelinesDto != null) {
			if (mSnsUserTimelinesDto.userFeed != null) {
				data = mSnsUserTimelinesDto.userFeed;
				mSnsUserTimelinesDto.userFeed = null;
				mSnsUserTimelinesDto = null;
			}
		}

		if (data != null) {
			for (ApiResponseSnsTimelinesPostsDto post : data) {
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
			data.clear();
		}

		if (mAdapter != null) {
			mAdapter.clearTimeline();
		}

	}

	/**
	 * Closes the tutorial and restores the tab widget and back key, which are enabled again here.
	 * mTutorialLayout is nulled because onClickExec treats a non-null layout as "tutorial open"
	 * and consumes every click.
	 */
	public void dismissGuide() {
		Logger.debug(TAG, "dismissGuide");
		setEnableTabWidget(true);
		if (mTutorialLayout != null)
			mTutorialLayout.setVisibility(View.GONE);
		mTutorialLayout = null;
		((CommonFragmentActivity) getActivityNotNull()).setValidBackKey(true);
	}

	/**
	 * Returns 5 for the user's own profile, 6 for another user's profile, and 1 for the timeline;
	 * the share dialogs log it as view_type.
	 */
	@Override
	protected int getViewType() {
		int viewType;
		switch (mDtoType) {
		case 1:
			String signupId = getSignupId();
			boolean isMyAccount = signupId != null && signupId.equals(mId);
			viewType = isMyAccount ? 5 : 6;
			break;
		default:
			viewType = 1;
			break;
		}
		return viewType;
	}

	/**
	 * Request code 108 is the reward screen that onClickExec opens. Missing extras default to the
	 * current values, so the display stays unchanged. Every result is then passed to the Facebook
	 * helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%SnsConstants resultCode=%SnsConstants data=%s", requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == 108 && data != null) {
			long point = data.getLongExtra("currentPoint", mCurrentPoint);
			long expiredAt = data.getLongExtra("expireDate", mPointExpire);
			updateCurrentPointAndExpireDate(point, expiredAt);
		}

		try {
			getFacebookUiHelper().onActivityResult(requestCode, resultCode, data);
		} catch (CoreException e) {
		}
	}

	@Override
	public void onAuthError(String errorMessage) {
		Logger.warn(TAG, errorMessage);
		try {
			ToastUtil.showToast(getActivityNotNull(), 2131493461);
		} catch (CoreException e) {
		}
	}

	/**
	 * For a registered user, the Facebook id just authorised must match the stored one. On a
	 * mismatch the session is logged out and a toast shown. Unregistered users go straight to
	 * sharing.
	 */
	@Override
	public void onAuthSuccess(String accountType) {
		Logger.debug(TAG, "onAuthSuccess");
		if (accountType.equals(SnsConstants.facebookName)) {
			try {
				// SNSに登録されていれば、認証成功時のチェックを行う。
				if (UserInfoManager.isRegistSns(this)) {
					FacebookManager facebook = new FacebookManager(getActivityNotNull());
					String idsId = facebook.getInfoManager().d();
					if (!idsIdCheck(idsId, mUserInfoManager.getIdsFacebookId())) {
						dismissProgress();
						facebook.logout();
						ToastUtil.showToast(getActivityNotNull(), 2131493466);
						return;
					}
					showProgress();
					startSnsAccountModifyWithUniqueCheck();
				} else {
					dismissProgress();
					startFacebookShare();
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Positions 0 and 1 unblock at once. Any other position first asks for confirmation through
	 * DIALOG_ID_BLOCK_USER. Unregistered users get the signup window instead.
	 */
	@Override
	public void onBlockMenu(int position) {
		try {
			if (UserInfoManager.isRegistSns(this)) {
				if (position == 1 || position == 0) {
					startBlockUserTask(false);
				} else {
					stampAsync(k.OTHER_PROFILE_ETC_BLOCK_BUTTON, true);
					Bundle args = new Bundle();
					args.putString("message", getString(2131493647));
					args.putInt("dialog_id", DIALOG_ID_BLOCK_USER);
					args.putInt("mode", 3);
					args.putString("label_nega", getString(2131493275));
					SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
				}
			} else {
				showSignupWindow("8", "16", new t.NormalSignupListener() {
					@Override
					public void onSingupAfterJob() {
					}

					@Override
					public void onClose() {
					}
				});
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCameranSignupError(String mode) {
	}

	@Override
	public void onCameranSignupSuccess() {
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Reloads so the header and posts show the new icon.
	 */
	@Override
	void onChangeIcon() {
		try {
			reload();
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Handles every click: fixed view ids first, then, in the default branch, by the type of the
	 * view's tag, which can be a String, an account or a post.
	 */
	@Override
	protected void onClickExec(final View v) throws CoreException {
		Logger.debug(TAG, "onClickExec id=%SnsConstants tag=%s", v.getId(), v.getTag());

		// While the tutorial overlay is open, every click is consumed; only its close button does
		// anything.
		if (mTutorialLayout != null) {
			Logger.warn(TAG, "onClickExec mTutorialLayout=%s", mTutorialLayout);
			if (v.getId() == 2131362301) {
				dismissGuide();
			}
			return;
		}

		// Grid mode is read once here and used both to flip the grid icon and to pick the account
		// menu variant.
		boolean mode = mAdapter.isTimelineGridModeOn();
		switch (v.getId()) {
		// Click on the point-get image. A display text that fails to parse sends 0 points; the
		// result comes back with request code 108.
		case 2131362088:
			stampAsync(k.POINT_VIEW_TAP_BTN_TO_GET_POINT, true);
			if (!UserInfoManager.isRegistSns(this)) {
				showSignupWindow("100", "20", new t.NormalSignupListener() {
					@Override
					public void onSingupAfterJob() {
					}

					@Override
					public void onClose() {
					}
				});
				break;
			}
			if (jp.co.solnevan.mtl.cameran.android.util.d.h(mContext)) {
				long point = 0L;
				try {
					point = Long.parseLong(mCurrentPointTextView.getText().toString());
				} catch (Exception e) {
				}
				startActivityForResultSafety(RewardGetPointFragmentActivity.a(mContext, 1, point), 108);
			}
			break;
		case 2131362198: {
			LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
			options.put(l.view_type, isEqualSignupId() ? "1" : "2");
			stampAsync(k.OTHER_PROFILE_PHOTO_VIEW, options, true);
			String imageUrl = (String) v.getTag();
			Intent intent = new Intent(getActivityNotNull(), PhotoDetailViewActivity.class);
			intent.putExtra("image_url", imageUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivitySafety(intent);
			break;
		}
		case 2131362201:
			// Only the signed-up user's own profile opens profile settings.
			if (mUserInfoManager.getSignupId().equalsIgnoreCase(mId)) {
				nextFragment(new SnsSettingsProfileFragment());
			}
			break;
		case 2131362220:
			if (mAdapter != null && mAdapter.getProfileViewPager() != null) {
				mAdapter.getProfileViewPager().setCurrentItem(0, true);
			}
			break;
		case 2131362221:
			if (mAdapter != null && mAdapter.getProfileViewPager() != null) {
				mAdapter.getProfileViewPager().arrowScroll(View.FOCUS_RIGHT);
			}
			break;
		// Switching back to inner tab 0 stops product paging from the feed and hides the point
		// layouts, but only when the tab actually changed.
		case 2131362223:
			if (mAdapter.updateCurrentInnerTab(0)) {
				canLoadingProducts = false;
				updateFooterView();
				visibleCurrentPointView(false);
			}
			break;
		case 2131362224: {
			final FragmentActivity act = getActivityNotNull();
			NotificationUtilEx.check(act, new DialogOKListener() {

				@Override
				public void onPositiveDialogClick(
						DialogFragment dialogFragment) {
					try {
						startActivityForResultSafety(RewardGetPointFragmentActivity.a(act, 1, mCurrentPoint), 108);
					} catch (CoreException e) {
						Logger.logException(e);
					}
				}
			}, NotificationUtilEx.Mode.shop, true);
			break;
		}
		// The view's tag carries the product to redeem.
		case 2131362494:
		case 2131362500: {
			LinkedHashMap<l, String> options = MTLUserLogger.createRIDDOption(mContext);
			options.put(l.target_id, mId);
			stampAsync(k.GRID_LIMITED_SUBMIT_BTN, options, true);
			Object tag = v.getTag();
			ApiResponseRIDDProductItemDto dto = (ApiResponseRIDDProductItemDto) tag;
			startConsumePointFlowPreCheck(dto);
			break;
		}
		// Needs a loaded account for its premium URL; the device language is appended as a locale
		// query.
		case 2131362505: {

			if (mSnsAccountsDto == null || mSnsAccountsDto.account == null)
				break;

			LinkedHashMap<l, String> options = MTLUserLogger.createRIDDOption(mContext);
			options.put(l.target_id, mId);
			stampAsync(k.GRID_REQUIREMENT_BTN, options, true);

			if (checkNetworkConnectedWithErrorMsg(mContext)) {

				String premiumUrl = mSnsAccountsDto.account.shopPremiumsUrl;

				premiumUrl += "?locale=" + DeviceUtil.getLanguage(mContext);

				String title = getString(2131493732);
				Intent intent = WebViewBaseActivity.a(mContext, 0, premiumUrl, title, 1);
				startActivitySafety(intent);
			}
			break;
		}
		// Back button. On a profile a back event is logged, then the activity shows its previous
		// fragment.
		case 2131362606:
			if (mDtoType == 1)
				stampAsync(k.OTHER_PROFILE_BACK, null, true);
			((CommonFragmentActivity) getActivityNotNull()).prevFragment();
			break;
		// Grid toggle: the icon shows the mode being left, then the adapter flips the mode.
		case 2131362609:
			v.setBackgroundResource(mode ? 2130838313 : 2130838314);
			mAdapter.changeTimelineGridModeOn(!mode);
			break;
		// Account menu variant: 0 or 1 when the user is blocked, 2 or 3 otherwise, chosen by grid
		// mode.
		case 2131362610:
			if (mSnsAccountsDto != null) {
				stampAsync(k.OTHER_PROFILE_ETC_BUTTON, true);
				Bundle args = new Bundle();
				if (SnsConstants.flagTrue.equals(mSnsAccountsDto.account.block)) {
					args.putInt("account_menu_dialog_id", mode ? 0 : 1);
				} else {
					args.putInt("account_menu_dialog_id", mode ? 2 : 3);
				}
				SnsAccountMenuDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
			}
			break;
		default:
			Object itemTag = v.getTag();
			if (itemTag instanceof String) {
				// Refresh footer tap. On tab 0, held data with the cache-key status is replaced by
				// a full reload that resets the cursor. Otherwise the request restarts with force
				// but keeps the cursor.
				if ("refresh".equals(itemTag)) {

					if (mAdapter.getCurrentInnerTab() == 0) {
						if (mSnsTimelinesDto != null
								&& SnsConstants.snsJsonCacheKey.equals(mSnsTimelinesDto.status)) {
							reload();
						} else {
							startApiTask(true, false);
						}
					} else {
						startApiTask(true, false);
					}

				} else if ("photo_count".equals(itemTag)) {
					if (isOfficialUser(mSnsAccountsDto))
						stampAsync(k.POPULAR_OFFICIAL_PHOTO_COUNT, null, true);
					else
						stampAsync(
								isEqualSignupId() ? k.OTHER_PROFILE_PHOTO_COUNT
										: k.OTHER_PROFILE_OTHER_PHOTO_COUNT, null, true);

					// The photo count scrolls the list to the first row after the headers instead
					// of opening another screen.
					showTopPhotoListView();
				}
			} else if (itemTag instanceof ApiResponseSnsAccountsAccountDto) {
				final ApiResponseSnsAccountsAccountDto account = (ApiResponseSnsAccountsAccountDto) itemTag;
				switch (v.getId()) {
				// Own profile edit button.
				case 2131362202:
					stampAsync(k.OTHER_PROFILE_EDIT, null, true);
					startNextFragment(new SnsSettingsProfileFragment(), null);
					break;
				// Follower list is list_mode 1; the "from" value tells own profile (5) from
				// others' (6).
				case 2131362205: {
					int from;
					if (isOfficialUser(mSnsAccountsDto)) {
						stampAsync(k.POPULAR_OFFICIAL_FOLLOWER_COUNT, null, true);
						from = isEqualSignupId() ? 5 : 6;
					} else {
						if (isEqualSignupId()) {
							stampAsync(k.OTHER_PROFILE_FOLLOWER_COUNT, null, true);
							from = 5;
						} else {
							stampAsync(k.OTHER_PROFILE_OTHER_FOLLOWER_COUNT, null, true);
							from = 6;
						}
					}

					setShowReviewAlertFlag();

					Bundle args = new Bundle();
					args.putString("id", account.identifier);
					args.putInt("list_mode", 1);
					args.putInt("from", from);
					startNextFragment(new SnsUserListFragment(), args);
					break;
				}
				// Following list is list_mode 0 with the same from values as the follower list.
				case 2131362207: {
					int listFrom;
					if (isOfficialUser(mSnsAccountsDto)) {
						stampAsync(k.POPULAR_OFFICIAL_FOLLOW_COUNT, null, true);
						listFrom = isEqualSignupId() ? 5 : 6;
					} else {
						if (isEqualSignupId()) {
							stampAsync(k.OTHER_PROFILE_FOLLOW_COUNT, null, true);
							listFrom = 5;
						} else {
							listFrom = 6;
							stampAsync(k.OTHER_PROFILE_OTHER_FOLLOW_COUNT, null, true);
						}
					}

					setShowReviewAlertFlag();

					Bundle args2 = new Bundle();
					args2.putString("id", account.identifier);
					args2.putInt("list_mode", 0);
					args2.putInt("from", listFrom);
					startNextFragment(new SnsUserListFragment(), args2);
					break;
				}
				case 2131362209: {
					stampAsync(k.OTHER_PROFILE_LIKE_PHOTO, null, true);
					Bundle args = new Bundle();
					startNextFragment(new SnsLikePictureListFragment(), args);
					break;
				}
				// Opens the account's banner URL in an external viewer; an empty URL does nothing.
				case 2131362213:
					if (account.bannerUrl != null && !account.bannerUrl.isEmpty()) {
						if (account.userType == 2)
							trackEvent("芸能人バナーをクリック",
									"バナークリック_" + account.displayName,
									account.bannerUrl, -1L);

						LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
						options.put(l.banner_user_id,
								account.identifier);
						options.put(l.banner_url, account.bannerUrl);

						stampAsync(k.OTHER_PROFILE_OTHER_BANNER, options);

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(account.bannerUrl));
						startActivitySafety(intent);
					}
					break;
				// Follow or unfollow. Unregistered users sign up first, and the follow runs in
				// onSingupAfterJob. The event name depends on the current follow flag.
				case 2131362214:
				case 2131362233: {
					if (!UserInfoManager.isRegistSns(this)) {
						// ログインさせる
						mAdapter.notifyDataSetChanged();

						// The list is refreshed before the signup window opens.
						showSignupWindow("100", "6", new t.NormalSignupListener() {
							@Override
							public void onSingupAfterJob() {
								try {
									((CommonFragmentActivity) getActivityNotNull()).startFollowTask(account, mAdapter);
								} catch (CoreException e) {
									Logger.logException(e);
								}
							}

							@Override
							public void onClose() {
							}
						});
						break;
					}

					setShowReviewAlertFlag();
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.user_id, account.identifier);
					if (SnsConstants.flagTrue.equals(account.follow)) {
						stampAsync(k.OTHER_PROFILE_OTHER_UNFOLLOW, options, true);
					} else {
						stampAsync(k.OTHER_PROFILE_OTHER_FOLLOW, options, true);
					}
					LinkedHashMap<l, String> logOptions = new LinkedHashMap<l, String>();
					logOptions.put(l.user_id, account.identifier);
					((CommonFragmentActivity) getActivityNotNull()).setMTLLogOptions(logOptions);
					((CommonFragmentActivity) getActivityNotNull()).startFollowTask(account, mAdapter);
					break;
				}
				// Opens the tapped user's profile through startSelf, which ignores the current
				// profile.
				case 2131362636: {
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.user_id, account.identifier);
					stampKLAsync(k.TIMELINE_PROFILE, options, true);
					startSelf(1, account.identifier);
					break;
				}
				default:
					break;
				}
			} else if (itemTag instanceof ApiResponseSnsTimelinesPostsDto) {
				final ApiResponseSnsTimelinesPostsDto dto = (ApiResponseSnsTimelinesPostsDto) itemTag;
				switch (v.getId()) {
				// These three ids open the comment screen without keyboard or scroll flags.
				case 2131362305:
				case 2131362308:
				case 2131362311: {
					Bundle args = new Bundle();
					args.putParcelable(SnsCommentFragment.POST_DTO, dto);
					args.putInt(SnsCommentFragment.FROM_SRC, isEqualSignupId() ? 6 : 7);
					CommonFragment fragment = new SnsCommentFragment();
					fragment.setArguments(args);
					nextFragmentForResult(fragment, jp.co.solnevan.mtl.cameran.android.constants.j.a);
					break;
				}
				case 2131362614: {
					int from;
					if (mDtoType == 0) {
						from = 3;
					} else {
						from = isEqualSignupId() ? 6 : 7;
					}
					setShowReviewAlertFlag();
					startCommentActivity(dto, false, false, from);
					break;
				}
				// Like toggle, updated before the reply arrives. Example: likeCount 3 and myLike
				// false become 4 and true, the add request is sent and the post is marked pending.
				// A second tap before success is ignored.
				case 2131362617:
					if (checkNetworkConnectedWithErrorMsg(mContext)) {
						if (!UserInfoManager.isRegistSns(this)) {
							mAdapter.notifyDataSetChanged();

							// For a new signup the request is sent before the count is raised, the
							// reverse of the order used below.
							showSignupWindow("101", "7", new t.NormalSignupListener() {
								@Override
								public void onSingupAfterJob() {
									startSnsPostLikesAddApiTask(dto.identifier, dto.user.identifier);
									setLikesAdd(dto);
								}

								@Override
								public void onClose() {
									mAdapter.notifyDataSetChanged();
								}
							});
							break;
						}

						if (isRunningLikeTask(dto.identifier)) {
							break;
						}

						if (mDtoType == 0) {
							LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
							options.put(l.user_id, dto.user.identifier);
							options.put(l.photo_id, dto.identifier);
							stampAsync(k.TIMELINE_LIKE, options, true);
						} else {
							LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
							options.put(l.view_type, isEqualSignupId() ? "1" : "2");
							stampAsync(k.OTHER_PROFILE_LIKE, options, true);
						}

						if (dto.myLike.equals(SnsConstants.flagFalse)) {
							setLikesAdd(dto);
							startSnsPostLikesAddApiTask(dto.identifier, dto.user.identifier);
						} else {
							setLikesDelete(dto);
							startSnsPostLikesDeleteApiTask(dto.identifier, dto.user.identifier);
						}

						setShowReviewAlertFlag();
						addRunningLikeTask(dto.identifier, dto);
					}
					break;
				case 2131362618: {
					final int from;
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_COMMENT, null, true);
						from = 2;
					} else {
						from = isEqualSignupId() ? 6 : 7;
						LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
						options.put(l.view_type, isEqualSignupId() ? "1" : "2");
						stampAsync(k.OTHER_PROFILE_COMMENT, options, true);
					}

					if (!UserInfoManager.isRegistSns(this)) {
						showSignupWindow("104", "17", new t.NormalSignupListener() {
							@Override
							public void onSingupAfterJob() {
								startCommentActivity(dto, true, true, from);
							}

							@Override
							public void onClose() {
							}
						});
						break;
					}

					setShowReviewAlertFlag();
					startCommentActivity(dto, true, true, from);
					break;
				}
				// The post is stored for the later dialog callbacks. Dialog id 1 is the user's own
				// post, whose top item is delete; dialog id 0 is anyone else's, whose top item is
				// report. onDialogTopClick uses the same numbers.
				case 2131362619: {
					mSnsTimelinesPostsDto = dto;
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_MENU, null, true);
					} else {
						LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
						if (isEqualSignupId())
							options.put(l.view_type, "1");
						else
							options.put(l.view_type, "2");
						stampAsync(k.OTHER_PROFILE_MENU, options, true);
					}
					Bundle args = new Bundle();
					args.putInt("dialog_id", 0);
					if (dto.user.identifier.equals(getSignupId())) {
						args.putInt("dialog_id", 1); // No Report
					} else {
						args.putInt("dialog_id", 0); // with Report
					}
					SnsPhotoOptionDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
					break;
				}
				// Likers list is list_mode 2, keyed by the post's identifier instead of a user id.
				case 2131362624: {
					int from = 1;
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.user_id, dto.user.identifier);
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_LIKE_VIEW, options, true);
					} else {
						from = isEqualSignupId() ? 5 : 6;
						LinkedHashMap<l, String> viewOptions = new LinkedHashMap<l, String>();
						viewOptions.put(l.view_type, isEqualSignupId() ? "1" : "2");
						stampAsync(k.OTHER_PROFILE_LIKE_VIEW, viewOptions, true);
					}
					setShowReviewAlertFlag();
					Bundle args = new Bundle();
					args.putInt("list_mode", 2);
					args.putInt("from", from);
					args.putString("id", dto.identifier);
					startNextFragment(new SnsUserListFragment(), args);
					break;
				}
				// Comment list view. The comment screen scrolls to the comments but does not open
				// the keyboard.
				case 2131362628: {
					int from;
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.user_id, dto.user.identifier);
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_COMMENT_VIEW, options, true);
						from = 1;
					} else {
						from = isEqualSignupId() ? 6 : 7;
					}
					setShowReviewAlertFlag();
					startCommentActivity(dto, false, true, from);
					break;
				}
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Reads the arguments, builds the adapter and the list listeners, and starts the Facebook
	 * helper. No data is requested here; onResume does that.
	 */
	@Override
	protected void onCreateExec(final Bundle savedInstanceState) throws WrappedException, CoreException {
		Logger.verbose(TAG, "onCreateExec");

		mContext = getActivityNotNull().getApplicationContext();
		mIsHome = getArguments() != null ? getArguments().getBoolean("home") : false;
		mDtoType = getArguments() != null ? getArguments().getInt("dto_type", 0) : 0;
		mId = getArguments() != null ? getArguments().getString("id") : null;

		Logger.debug(TAG, "onCreate type=%SnsConstants id=%s", mDtoType, mId);

		// Profile views are logged as an activity for mId.
		if (mDtoType == 1) {
			ActivityLogger.logActivity(mContext, mId, null,
					ActivityType.viewProfile);
		}

		mUserInfoManager = UserInfoManager.getInstance(getActivityNotNull());
		mSnsManager = new SnsManager(getActivityNotNull());
		mSnsManager.setCallback(this);

		mAdapter = new SnsTimelinesAdapter(getActivityNotNull(), mId, this, this);
		mAdapter.setTopProfile(mDtoType == 1);
		mAdapter.setHasShop(ActivityLogger.isTracked(mContext, mId));

		mUrlFromShare = getArguments().getString("url_from_share");

		mFromNews = getArguments() != null ? getArguments().getBoolean(FROM_NEWS, false) : false;

		mOnScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Paging triggers only when scrolling stops with the last list row visible. The
				// count is the list count, including header and footer views.
				if (scrollState != SCROLL_STATE_IDLE) {
					// While the list is still scrolling or flinging nothing is fetched, so a fast
					// fling cannot queue several page requests.
					return;
				}

				final int firstPos = mListView.getFirstVisiblePosition();
				final int visibleItemCount = mListView.getChildCount();
				final int totalItemCount = mListView.getCount();
				Logger.debug(TAG, "onScrollStateChanged first=%SnsConstants visible=%SnsConstants total=%d", firstPos, visibleItemCount, totalItemCount);
				if (firstPos != ListView.INVALID_POSITION) {
					// Example: first visible 10, 5 visible children and a count of 15 give 15 ==
					// 15, so the last row is visible. Tab 1 pages products; otherwise the timeline
					// or user feed pages, and tracked users also page products while
					// canLoadingProducts is true.
					if ((firstPos + visibleItemCount) == totalItemCount) {
						if (mAdapter.getCurrentInnerTab() == 1) {
							if (!mAdapter.isFinishGetLimitedData()) {
								visibleFooterMore();
								startProductItemListApiTask();
							}
						} else {
							if (mDtoType == 0 && !mAdapter.isFinishGetTimeLineData()) {
								startSnsTimelinesApiTask();
							} else if (!mAdapter.isFinishGetTimeLineData()) {
								startSnsUserTimelineApiTask();
								if (ActivityLogger.isTracked(mContext, mId)) {
									if (canLoadingProducts) {
										startProductItemListApiTask();
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		// Keeps the list from staying past the adapter's rows after a layout change. Example:
		// count 4 and first visible 6 jump to row 4. Count 4 and first visible 2 remove this
		// listener, so the correction stops after that.
		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				Logger.verbose(TAG, "account onGlobalLayout");
				int headerCount = mAdapter.getCount();
				if (headerCount > 0
						&& mListView.getFirstVisiblePosition() > headerCount) {
					mListView.setSelection(headerCount);
				} else if (headerCount > 1
						&& mListView.getFirstVisiblePosition() > 1) {
					// The removal method was renamed in API 16; the older name is used below that.
					if (Build.VERSION.SDK_INT >= 16) {
						mListView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
					} else {
						mListView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
					}
				}
			}
		};

		getFacebookUiHelper().onCreate(savedInstanceState);

		showSelectHomeScreenDialog();
	}

	private AbsListView.OnScrollListener mOnScrollListener;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

	/**
	 * Builds the list screen. The footer is set up before setAdapter because older ListView
	 * versions accept addFooterView only before an adapter is set.
	 */
	@Override
	protected View onCreateViewExec(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mFromOnCreate = true;

		View view = inflater.inflate(2130903225, container, false);

		Logger.debug(TAG, "onCreateViewExec mUrlFromShare=%s", mUrlFromShare);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(2131362239);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();

		ImageView homeIcon = (ImageView) view.findViewById(2131362607);

		View backButton = view.findViewById(2131362606);

		mTitleView = (TextView) view.findViewById(2131362608);

		mNoPhotoTextView = (TextView) view.findViewById(2131362611);
		mNoPhotoTextView.setVisibility(View.GONE);

		mChangeGrid = view.findViewById(2131362609);

		mMenuButton = view.findViewById(2131362610);

		mCurrentPointLayoutTop = view.findViewById(2131362084);
		// Tapping either point layout hides both.
		mCurrentPointLayoutTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				mCurrentPointLayoutBottom.setVisibility(View.GONE);
			}
		});

		mCurrentPointLayoutBottom = view.findViewById(2131362083);
		mCurrentPointLayoutBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				mCurrentPointLayoutTop.setVisibility(View.GONE);
			}
		});

		mCurrentPointTextView = (TextView) view.findViewById(2131362086);
		mExpireDateView = (TextView) view.findViewById(2131362087);
		// Point values survive view recreation in fields, so the new views are filled from them.
		updateCurrentPointAndExpireDate(mCurrentPoint, mPointExpire);
		mCurrentPointGetImageView = (ImageView) view.findViewById(2131362088);
		mCurrentPointGetImageView.setOnClickListener(this);

		switch (mDtoType) {
		case 1:
			homeIcon.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);

			mTitleView.setVisibility(View.VISIBLE);

			if (isEqualSignupId()) {
				// 自分自身
				mChangeGrid.setOnClickListener(this);
				mChangeGrid.setVisibility(View.VISIBLE);
				mMenuButton.setVisibility(View.GONE);
			} else {
				mMenuButton.setOnClickListener(this);
				mMenuButton.setVisibility(View.VISIBLE);
				mChangeGrid.setVisibility(View.GONE);
			}
			break;
		default:

			homeIcon.setVisibility(View.VISIBLE);

			backButton.setVisibility(View.GONE);
			mTitleView.setVisibility(View.GONE);
			mChangeGrid.setVisibility(View.GONE);
			mMenuButton.setVisibility(View.GONE);

			View headerShadow = view.findViewById(2131362292);
			headerShadow.setVisibility(View.GONE);

			// The timeline gets an extra header view above its rows; profiles do not.
			View headAdjustView = inflater.inflate(2130903228, null);
			mListView.addHeaderView(headAdjustView, null, false);
			break;
		}

		mListView.setScrollingCacheEnabled(false);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		updateFooterView();

		mListView.setAdapter(mAdapter);

		if (mDtoType == 0) {
			mAdapter.visibleFooterRefresh();
		}
		mAdapter.clearProfileArea();

		// The shop identifier is cleared once matched, so the tab switch and point flow run only
		// once. The stored product identifier is also cleared even when no product is found.
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(SHOP_USER_IDENTIFIER)) {
			String shopUserIdentifier = bundle.getString(SHOP_USER_IDENTIFIER);
			String riddShopUserIdentifier = mUserInfoManager.getRIDDShopUserIdentifier();
			if (riddShopUserIdentifier != null && riddShopUserIdentifier.equals(shopUserIdentifier)) {
				mUserInfoManager.setRIDDShopUserIdentifier(null);

				if (mAdapter.updateCurrentInnerTab(1)) {
					visibleCurrentPointView(true);
				}

				String productIdentifier = mUserInfoManager.getRWDProductIdentifier();

				ApiResponseRIDDProductItemDto dto = ActivityLogger.getProduct(mContext, productIdentifier);
				if (dto != null) {
					startConsumePointFlowPreCheck(dto);
				}
				mUserInfoManager.setRWDProductIdentifier(null);
			}
		}

		return view;
	}

	/**
	 * Counts how often the registered home timeline is created without a URL scheme being handled.
	 * Example: counts read 0, 1, 2 give the dialog on the third time, and
	 * setSnsOpenScreenStartedFirst(true) stops all later counting and dialogs.
	 */
	private void showSelectHomeScreenDialog() {

		try {

			boolean isNotifyDialogShow = mIsHome && !mUserInfoManager.getSnsOpenScreenStartedFirst() && mUserInfoManager.isRegistSns();

			if (isNotifyDialogShow) {
				if (getActivity() instanceof TimeLineFragmentActivity) {
					TimeLineFragmentActivity fragmentActivity = (TimeLineFragmentActivity) getActivity();
					if (!fragmentActivity.handleURLSchemeExec()) {

						int openScreenCount = mUserInfoManager.getSnsOpenScreenCount();
						mUserInfoManager.setSnsOpenScreenCount(openScreenCount + 1);

						boolean isNotifyDialogShow2 = openScreenCount == 2;

						Logger.verbose(TAG, "showSelectHomeScreenDialog count=%d", openScreenCount);

						if (isNotifyDialogShow2) {

							mUserInfoManager.setSnsOpenScreenStartedFirst(true);

							Bundle args = new Bundle();
							args.putInt("icon_image", 2130837714);
							args.putString("title", getStringSafety(2131493353));
							args.putString("message", getStringSafety(2131493709));
							args.putInt("dialog_id", DIALOG_ID_OPEN_SCREEN);
							args.putInt("mode", 3);
							SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
						}
					}
				}
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Releases held data and the account store entry when the fragment is destroyed.
	 */
	@Override
	protected void onDestroyExec() {
		Logger.debug(TAG, "onDestroy");
		clearDto();
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");
		try {
			getFacebookUiHelper().onDestroy();
		} catch (CoreException e1) {
		}
		super.onDestroy();
	}

	@Override
	public void onDialogCancel(int dialogId) {
	}

	/**
	 * Logs that the photo menu was closed: the timeline event without options, the profile event
	 * with view_type.
	 */
	@Override
	public void onDialogDismissClick(int dialogId) {
		try {
			if (mDtoType == 0) {
				stampAsync(k.TIMELINE_MENU_BACK, null, true);
			} else {
				LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
				options.put(l.view_type, isEqualSignupId() ? "1" : "2");
				stampAsync(k.OTHER_PROFILE_MENU_BACK, options);
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Shares to Facebook after a network check. A valid token shares at once; otherwise dialog
	 * 9999 asks how to sign in again.
	 */
	@Override
	public void onDialogFacebookClick(int dialogId) {

		try {
			LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
			options.put(l.view_type, String.valueOf(getViewType()));
			stampKLAsync(k.TIMELINE_MENU_FACEBOOK, options, true);

			if (!jp.co.solnevan.mtl.cameran.android.util.d.j(getActivityNotNull())) {
				ToastUtil.showToast(getActivityNotNull(), 2131493481);
				return;
			}

			showProgress();

			FacebookManager facebook = new FacebookManager(getActivityNotNull());
			facebook.hasValidToken(new FacebookAuthorizeListener() {

				@Override
				public void onHasValidTokenResult(final Boolean hasValid) {
					Logger.debug(TAG, "onHasValidTokenResult hasValid:" + hasValid);
					try {
						dismissProgress();
						if (Boolean.TRUE.equals(hasValid)) {
							startFacebookShare();
						} else {
							Bundle args = new Bundle();
							args.putInt("dialog_id", 9999);
							SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsTimelinesFragment.this, args);
						}
					} catch (CoreException e) {
						Logger.logException(e);
					}
				}

			});

		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onDialogMailClick(int dialogId) {
		try {
			LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
			options.put(l.view_type, String.valueOf(getViewType()));
			stampKLAsync(k.PHOTO_VIEW_MENU_MAIL, options, true);
			sendMail();
		} catch (CoreException e) {
		}
	}

	@Override
	public void onDialogNegativeClick(int dialogId) {

		switch (dialogId) {
		// The negative answer retries sign-in without single sign-on; the positive one in
		// onDialogPositiveClick allows SSO with fallback.
		case 9999: // 強制Facebook共有認証(リトライ)

			mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
			try {
				if (UserInfoManager.isRegistSns(SnsTimelinesFragment.this)) {
					showProgress();
					startCheckAccountIdTask(SnsConstants.facebookName);
				} else {
					FacebookManager facebook = new FacebookManager(getActivityNotNull());
					mCurrentSnsName = SnsConstants.facebookName;
					facebook.setLoginBehavior(mFacebookLoginBehavior);
					facebook.authorize(-1, SnsTimelinesFragment.this);
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogPositiveClick(int dialogId) {
		try {

			switch (dialogId) {
			// Assumes this fragment's activity is hosted inside SnsHomeActivity; getParent is cast
			// without a check.
			case 1: // 起動画面設定
				((SnsHomeActivity) getActivityNotNull().getParent())
						.toSettingOpenScreen();
				break;
			// Reports the post stored when the photo menu opened; the event differs for timeline
			// and profile.
			case 2: // 不適切コンテンツ通報

				if (mSnsTimelinesPostsDto != null) {
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.user_id, mSnsTimelinesPostsDto.user.identifier);
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_MENU_REPORT_SUCCESS, options);
					} else {
						options.put(l.view_type, isEqualSignupId() ? "1" : "2");
						stampAsync(k.OTHER_PROFILE_MENU_SUCCESS, options);
					}
					startSnsPostReportTask(mSnsTimelinesPostsDto.identifier);
				}
				break;
			case 3: // 投稿削除
				if (mSnsTimelinesPostsDto != null) {
					startDeletePhotoTask(getAppToken(), mSnsTimelinesPostsDto.identifier);
				}
				break;
			// Confirmed block: both user ids are logged, then the block request starts.
			case 4: // ユーザブロック

				LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
				options.put(l.block_user_id, mId);
				options.put(l.block_owner_user_id, getSignupId());
				stampAsync(k.OTHER_PROFILE_ETC_BLOCK_ALT_FINISH_BUTTON, options, true);

				startBlockUserTask(true);
				break;
			case 9999: // 強制Facebook共有認証(リトライ)

				mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
				try {
					if (UserInfoManager.isRegistSns(SnsTimelinesFragment.this)) {
						showProgress();
						startCheckAccountIdTask(SnsConstants.facebookName);
					} else {
						FacebookManager facebook = new FacebookManager(getActivityNotNull());
						mCurrentSnsName = SnsConstants.facebookName;
						facebook.setLoginBehavior(mFacebookLoginBehavior);
						facebook.authorize(-1, SnsTimelinesFragment.this);
					}
				} catch (CoreException e) {
					Logger.logException(e);
				}
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Top item of the photo menu. For dialog id 0 (another user's post) it asks for report
	 * confirmation, or shows signup if not registered. For dialog id 1 (own post) it asks for
	 * delete confirmation.
	 */
	@Override
	public void onDialogTopClick(int dialogId) {
		try {
			Bundle args = new Bundle();
			switch (dialogId) {
			case 0:
				if (UserInfoManager.isRegistSns(this)) {
					if (mDtoType == 0) {
						stampAsync(k.TIMELINE_MENU_REPORT, null, true);
					} else {
						LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
						options.put(l.view_type, isEqualSignupId() ? "1" : "2");
						stampAsync(k.OTHER_PROFILE_MENU_REPORT, options);
					}
					args.putString("title", getStringSafety(2131493277));
					args.putString("message", getStringSafety(2131493691));
					args.putInt("dialog_id", DIALOG_ID_INAPPROPRIATE);
					args.putInt("mode", 2);
					args.putString("label_posi", getStringSafety(2131493278));
					SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
				} else {
					showSignupWindow("8", "16", new t.NormalSignupListener() {
						@Override
						public void onSingupAfterJob() {
						}

						@Override
						public void onClose() {
						}
					});
				}
				break;
			case 1:
				args.putString("message", getStringSafety(2131493689));
				args.putInt("dialog_id", DIALOG_ID_DELETE_PHOTO);
				args.putInt("mode", 2);
				args.putString("label_posi", getStringSafety(2131492929));
				SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Tweets the post stored from the photo menu. Registered users go through the account check;
	 * others check the Twitter token first, and an invalid token only shows a toast.
	 */
	@Override
	public void onDialogTweetClick(int dialogId) {
		switch (dialogId) {
		case 0:
		case 1:
			try {
				if (mSnsTimelinesPostsDto == null) {
					ToastUtil.showToast(getActivity(), "no data");
					break;
				}
				if (mDtoType == 0) {
					stampAsync(k.TIMELINE_MENU_TWEET, null, true);
				} else {
					LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
					options.put(l.view_type, isEqualSignupId() ? "1" : "2");
					stampAsync(k.OTHER_PROFILE_MENU_TWEET, options, true);
				}

				showProgress();
				if (UserInfoManager.isRegistSns(this)) {
					startCheckAccountIdTask(SnsConstants.twitterName);
				} else {
					TwitterManager twManager = new TwitterManager(getActivityNotNull());
					twManager.checkToken(new OAuthListener() {
						@Override
						public void onOAuthCheckTokenResult(final Boolean hasValid) {
							if (!Boolean.TRUE.equals(hasValid)) { // 無効トークン
								dismissProgress();
								showToast(2131493738);
							} else { // 有効
								startTwitterTweetActivity();
								dismissProgress();
							}
						}
					});
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		}
	}

	@Override
	public void onDissmissMenu(int position) {

	}

	@Override
	public void onFacebookAuthCancel() {
	}

	@Override
	public void onFacebookAuthError(String cause) {
	}

	@Override
	public void onFacebookAuthPermissionError(String cause) {
	}

	@Override
	public void onFacebookAuthSuccess() {
	}

	@Override
	public void onFacebookLoginError(String cause) {
	}

	@Override
	public void onFacebookShareError(String cause) {
	}

	@Override
	public void onFacebookShareOAuthError(String cause) {
	}

	@Override
	public void onFacebookSharePhotoError(String cause) {
	}

	@Override
	public void onFacebookShareSuccess() {
	}

	/**
	 * Only profiles opened from news mark the review alert to show next time.
	 */
	private void setShowReviewAlertFlag() {
		if (mDtoType == 1 && mFromNews)
			ReviewAlertDialogFragment.setShowNextTime(getActivityNotNull(), true);
	}

	/**
	 * Removes a post that the comment screen reports as deleted. The loop breaks right after the
	 * removal so the iterator is not advanced over the changed list.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {

		if (resultCode != Activity.RESULT_OK || requestCode != jp.co.solnevan.mtl.cameran.android.constants.j.a || bundle == null)
			return;

		String id = bundle.getString(SnsCommentFragment.DELETE_POST_ID);
		if (id == null)
			return;
		for (ApiResponseSnsTimelinesPostsDto dto : mAdapter.getData()) {
			if (id.equals(dto.identifier)) {
				mAdapter.getData().remove(dto);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Unregisters the receiver first, then, for profiles, logs time on the profile from mStartTime
	 * (set in onResume) to now.
	 */
	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");
		try {
			unregisterUnzipReceiver();
			getFacebookUiHelper().onPause();
		} catch (CoreException e) {
		}

		if (mDtoType == 1) {
			UserInfoManager manager = UserInfoManager.getInstance(mContext);
			long endTime = System.currentTimeMillis();
			ActivityLogger.logStayedTime(mContext, mId,
					StayedTimeTarget.profile, mStartTime, endTime);

			LinkedHashMap<l, String> options = MTLUserLogger.createRIDDOption(mContext);
			options.put(l.target_id, mId);
			options.put(l.stayed_time,
					manager.getStayedTimeOnPageType(mId, StayedTimeTarget.profile));
			stampAsync(k.GRID_USER_PROF_START, options, true);

		}

		super.onPause();
	}

	/**
	 * Order matters: setup, then super.onResume, then the data load, then the footer, then the tab
	 * widget.
	 */
	@Override
	public void onResume() {
		try {
			Logger.debug(TAG, "onResume");

			registerUnzipReceiver();

			Handler handler = new Handler();
			// The point-get icon appears 3 seconds after each resume.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mCurrentPointGetImageView != null)
						mCurrentPointGetImageView
								.setVisibility(View.VISIBLE);
				}
			}, 3000);

			stampScreen(k.HOME_TIMELINE_START);

			// Pending like entries are dropped so posts whose replies were lost can be tapped
			// again.
			if (mRunningLikeMap != null)
				mRunningLikeMap.clear();

			if (getActivityNotNull() instanceof CommonFragmentActivity)
				((CommonFragmentActivity) getActivityNotNull()).setCurrentFragment(this);

			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();

			getFacebookUiHelper().onResume();

			if (mDtoType == 1) {
				mStartTime = System.currentTimeMillis();
				if (mUserInfoManager.isRegistSns()) {
					ReviewAlertDialogFragment.show(getSupportFragmentManagerNotNull(), getActivityNotNull());
					setShowReviewAlertFlag();
				}
			}

			if (mSnsManager != null) {
				if (mSnsManager.mTwitter != null)
					mSnsManager.mTwitter.onResumeOAuthCallback();
			}

		} catch (CoreException e) {
			Logger.logException(e);
		}

		super.onResume();
		try {
			// mFromOnCreate is true only on the first resume after view creation, then cleared.
			startApiTask(false, mFromOnCreate);
			mFromOnCreate = false;
		} catch (CoreException e) {
			Logger.logException(e);
		}

		updateFooterView();

		// Profiles hide the tab widget. A share URL, if present, runs the Twitter flow 50 ms
		// later; it is consumed because mUrlFromShare is nulled below.
		if (mDtoType == 1) {
			dismissTabWidget();
		} else if (mUrlFromShare != null) {
			final String urlFromShare = mUrlFromShare;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startTwitterShareRegisterAccessTokenForResume(urlFromShare);
				}
			}, 50);
		} else {
			showTabWidget();
		}
		mUrlFromShare = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug("onSaveInstanceState");
		super.onSaveInstanceState(outState);
		try {
			getFacebookUiHelper().onSaveInstanceState(outState);
		} catch (CoreException e) {
		}
	}

	@Override
	public void onTwitterAuthCancel() {
		try {
			ToastUtil.showToast(getActivityNotNull(), 2131493738);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onTwitterAuthError(String cause) {
		try {
			ToastUtil.showToast(getActivityNotNull(), 2131493738);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * For registered users the Twitter id must match the stored one; on a mismatch the session is
	 * logged out and a toast shown. Otherwise the tweet screen opens.
	 */
	@Override
	public void onTwitterAuthSuccess() {
		Logger.debug(TAG, "onTwitterAuthSuccess");
		try {
			if (UserInfoManager.isRegistSns(this)) {
				TwitterManager manager = new TwitterManager(getActivityNotNull());
				String idsId = manager.getInfoManager().c();
				if (!idsIdCheck(idsId, mUserInfoManager.getIdsTwitterId())) {
					dismissProgress();
					manager.logout();
					ToastUtil.showToast(getActivityNotNull(), 2131493467);
					return;
				}
				startSnsAccountModifyWithUniqueCheck();
			} else {
				startTwitterTweetActivity();
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onTwitterLoginError(String cause) {
	}

	@Override
	public void onTwitterShareError(String cause) {
	}

	@Override
	public void onTwitterShareOAuthError(String cause) {
	}

	@Override
	public void onTwitterSharePhotoError(String cause) {
	}

	@Override
	public void onTwitterShareSuccess() {
	}

	/**
	 * Menu counterpart of the grid toggle click; it does nothing when the grid button is absent.
	 */
	@Override
	public void onViewChangeMenu(int position) {
		Logger.debug(TAG, "onViewChangeMenu");
		boolean mode = mAdapter.isTimelineGridModeOn();
		if (mChangeGrid != null) {

			int resId = mode ? 2130838313
					: 2130838314;
			mChangeGrid.setBackgroundResource(resId);

			mAdapter.changeTimelineGridModeOn(!mode);
		}
	}

	/**
	 * Full refresh: mReload makes the next requests ask for page "0", and the old rows are dropped
	 * only when the first successful reply arrives, so a failed reload keeps the old list.
	 */
	public void reload() {
		mReload = true;
		mLoadCnt = 0;
		mProductItemPage = 1;
		startApiTask(true, false);
	}

	/**
	 * The first row after the headers, which startApiTask uses as the photo list start; it scrolls
	 * smoothly on Honeycomb and later.
	 */
	private void showTopPhotoListView() {
		int bottomPos = mListView.getHeaderViewsCount() + 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mListView.smoothScrollToPositionFromTop(bottomPos, 0);
		} else {
			mListView.setSelectionFromTop(bottomPos, 0);
		}
	}

	/**
	 * needLoad is true when forced, reloading, or when nothing is held yet. The timeline loads
	 * only for registered users; profiles load through the accounts request.
	 */
	private void startApiTask(boolean force, boolean fromOnCreate) {
		if (mNoPhotoTextView != null)
			mNoPhotoTextView.setVisibility(View.GONE);

		boolean needLoad = force || mReload || (mSnsTimelinesDto == null
				&& mSnsUserTimelinesDto == null);
		switch (mDtoType) {
		case 0:
			if (needLoad) {
				if (mUserInfoManager.isRegistSns())
					startSnsTimelinesApiTask();
			}
			break;
		case 1:
			if (needLoad) {
				startSnsAccountsApiTask(force, fromOnCreate);
			}
			break;
		default:
			break;
		}
	}

	// ////////////////////////////////////////////
	// ﾌﾞﾛｯｸ処理
	// ////////////////////////////////////////////
	private void startBlockUserTask(boolean block) {
		// Without a network connection only a toast is shown. Otherwise block or unblock starts,
		// with one request of each kind at a time.
		if (!jp.co.solnevan.mtl.cameran.android.util.d.j(getActivityNotNull())) {
			showToast(2131493481);
			return;
		}

		if (block) {
			if (mBlockUserTask == null) {
				visibleFooterMore();
				showProgress();
				ApiRequestSnsBlockUserDto dto = new ApiRequestSnsBlockUserDto();
				dto.token = getAppToken();
				dto.blockedUserIdentifier = mId;
				mBlockUserTask = new ApiRequestSnsBlockUserTask(getActivityNotNull(), mBlockUserCallback);
				addTask(mBlockUserTask);
				mBlockUserTask.execute(dto);
			}
		} else {

			if (mDeleteBlockUserTask == null) {
				visibleFooterMore();
				showProgress();
				ApiRequestSnsBlockUserDto dto = new ApiRequestSnsBlockUserDto();
				dto.token = getAppToken();
				dto.blockedUserIdentifier = mId;
				mDeleteBlockUserTask = new ApiRequestSnsDeleteBlockUserTask(getActivityNotNull(), mDeleteBlockUserCallback);
				addTask(mDeleteBlockUserTask);
				mDeleteBlockUserTask.execute(dto);
			}
		}
	}

	/**
	 * Counterpart of setLikesDelete: raises the count and sets myLike before the server replies.
	 */
	final void setLikesAdd(ApiResponseSnsTimelinesPostsDto dto) {
		if (dto == null)
			return;
		dto.likeCount++;
		dto.myLike = SnsConstants.flagTrue;
		mAdapter.notifyDataSetChanged();
	}

	final void setLikesDelete(ApiResponseSnsTimelinesPostsDto dto) {
		if (dto == null)
			return;
		// Lowers the count by one with no floor; the caller only uses it when myLike is true.
		dto.likeCount--;
		dto.myLike = SnsConstants.flagFalse;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A duplicate identifier replaces the earlier entry.
	 */
	final void addRunningLikeTask(String identifier, ApiResponseSnsTimelinesPostsDto dto) {
		mRunningLikeMap.put(identifier, dto);
	}

	private boolean isRunningLikeTask(String identifier) {
		return mRunningLikeMap.get(identifier) != null;
	}

	final void deleteRunningTask(String identifier) {
		mRunningLikeMap.remove(identifier);
	}

	/**
	 * One delete at a time; progress is closed by mDeletePhotoCallback.
	 */
	private void startDeletePhotoTask(String token, String identifier) {
		if (mDeletePhotoTask == null) {
			showProgress();
			mDeletePhotoTask = new ApiRequestSnsDeletePhotoTask(mContext, mDeletePhotoCallback);
			mDeletePhotoTask.execute(token, identifier);
		}
	}

	/**
	 * Entry point for redeeming a product. It checks the network, then the app version for that
	 * product, logs the selection and requests the user status. Unregistered users sign up first.
	 */
	private void startConsumePointFlowPreCheck(ApiResponseRIDDProductItemDto dto) {
		// 残数などではじいてダイアログ出す
		if (checkNetworkConnectedWithErrorMsg(mContext)) {
			mSelectedProductDto = dto;
			if (ConsumePointFlow.checkAppVersion(getActivity(), mSelectedProductDto)) {
				ActivityLogger.logSelection(mContext, mSelectedProductDto);

				if (UserInfoManager.isRegistSns(this)) {
					startUserStatusApiTask();
				} else {
					showSignupWindow("100", "20", new t.NormalSignupListener() {

						@Override
						public void onSingupAfterJob() {
							startUserStatusApiTask();
						}

						@Override
						public void onClose() {
						}
					});
				}
			}
		}
	}

	/**
	 * Example: emailStatus 1 and questionnaireStatus 1 open email registration. Email 0 and
	 * questionnaire 1 open the questionnaire with the product code, or 0 when it is null. Any
	 * other case subscribes directly.
	 */
	final void showSubscriptionConfirmDialog(final ApiResponseRIDDUserStatusDto dto) {
		try {
			// 申し込み前の確認ダイアログ

			final boolean isRegistEmailBeforeSubscription = dto.emailStatus == 1
					&& dto.questionnaireStatus == 1;

			CharSequence mailMessage = isRegistEmailBeforeSubscription ? getString(2131493725) + "<br><br>"
					+ getString(2131493727)
					: getString(2131493725);

			Bundle args = SnsAlertDialogFragment.createImageDialogTwoButtonBundle(DIALOG_ID_OPEN_SCREEN, mSelectedProductDto.name
					, mailMessage, null, getString(2131493728), getString(2131492944), 0, 0);

			SnsAlertDialogFragment.showWithListner(getSupportFragmentManagerNotNull(), new OpenAuthSliderDialogListener() {

				@Override
				public void onPositiveDialogClick(DialogFragment dialog) {
					if (isRegistEmailBeforeSubscription) {
						RequestEmailLayoutFragment fragment = new RequestEmailLayoutFragment();
						nextFragmentForResult(fragment, jp.co.solnevan.mtl.cameran.android.constants.j.a);
					} else {
						if (dto.questionnaireStatus == 1) {

							String productCode = Integer.toString(mSelectedProductDto.productCode != null ? mSelectedProductDto.productCode : 0);
							Fragment nextFragment = CommonfyQuestionnaireFragment.newInstance(productCode);
							nextFragment(nextFragment);

						} else {
							startSubscriptionTask();
						}
					}
				}

				@Override
				public void onNegativeDialogClick(DialogFragment dialog) {

				}
			}, args);

		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Created and registered in onResume, unregistered and nulled in onPause.
	 */
	private UnzipCompleteBroadcastReceiver mUnzipCompleteBroadcastReceiver;

	/**
	 * Closes the progress dialog when the filter unzip-complete broadcast arrives.
	 */
	class UnzipCompleteBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.debug(TAG, "onReceive");

			dismissProgress();
		}
	}

}
