/*
 * Shows a paged list of user accounts in one of five modes chosen by the fragment arguments:
 * follows, followers, users who liked a post, users who commented on a post, and users who liked a
 * comment. onCreateExec reads the target id, mode and origin screen and builds the adapter and
 * scroll listener, and onCreateViewExec then attaches them to the list and starts the first
 * request if no rows are held yet. Each mode has its own task field, which also guards against a
 * second request, and its own callback. The callback stores the next-page cursor in
 * mListLastUserId, adds the returned accounts to mData and hides the "more" footer when the cursor
 * comes back null or empty. Scrolling near the end and pull-to-refresh both go through reload,
 * which dispatches by mode to the matching start method.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentLikeUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserListDto;
import jp.co.solnevan.mtl.cameran.android.fragment.ReviewAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsUserListAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.task.AbstractTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsUserListFragment extends CommonPullToRefreshListFragment{
	static final String TAG = SnsUserListFragment.class.getSimpleName();

	/**
	 * Argument key for the screen the list was opened from. Its FROM_* value is read into
	 * mPastDisplay and sent as view_type with the profile-click log; 0, the default when the key
	 * is absent, turns that log off.
	 */
	public static final String FROM = "from";
    public static final int FROM_TIMELINE = 1;
    public static final int FROM_TIMELINE_DETAIL = 2;
    public static final int FROM_POP_DETAIL = 3;
    public static final int FROM_TREND_DETAIL = 4;
    public static final int FROM_MYPROFILE = 5;
    public static final int FROM_OTHERPROFILE = 6;
    public static final int FROM_MYPROFILE_DETAIL = 7;
    public static final int FROM_OTHERPROFILE_DETAIL = 8;

	/**
	 * Argument key for the target identifier. Follow lists send it as the request id, like and
	 * comment lists as the post identifier, and comment-like lists as the comment identifier.
	 */
	public static final String ID = "id";
	/**
	 * Argument key whose int value selects one of the *_LIST_MODE constants below. For follow
	 * lists the value is also copied into the request as its mode.
	 */
	public static final String LIST_MODE = "list_mode";

	/** フォローリスト */
	public static final int FOLLOW_LIST_MODE = 0;
	/**
	 * Uses the same request and callback as FOLLOW_LIST_MODE; the two differ only in the mode
	 * value copied into the request and the empty-list text.
	 */
	public static final int FOLLOWER_LIST_MODE = 1;
	/** イイネ一覧 */
	public static final int LIKE_LIST_MODE = 2;
	/**
	 * Users who commented on the post given by the ID argument.
	 */
	public static final int COMMENT_LIST_MODE = 3;
	/** コメントを好きにしたユーザの一覧 */
	public static final int COMMENT_LIKE_LIST_MODE = 4;

	/**
	 * Origin value for the notification screen. Only this origin makes setShowReviewAlert flag the
	 * review alert for next time.
	 */
	public static final int FROM_NOTIFICATION = 9;

	/**
	 * Cursor for the first page; sending it restarts a list from the top.
	 */
	private static final String START_PAGE = "0";

	/**
	 * Paging cursor taken from each response's lastUserIdentifier and sent with the next request.
	 * A null or empty value makes the callback hide the more footer, and a null value also stops
	 * the scroll listener from asking for more.
	 */
	String mListLastUserId;
	/* pull to refreshかどうかを判定 */
	boolean mPullToRefresh;
	/* リストの表示モード */
	int mMode = SnsUserListFragment.FOLLOW_LIST_MODE;

	/* リストデータ */
	List<ApiResponseSnsAccountsAccountDto> mData = new ArrayList<ApiResponseSnsAccountsAccountDto>();

	/* アダプタ */
	SnsUserListAdapter mAdapter;

	/**
	 * Each task field is non-null only while its request runs. The start method does nothing while
	 * the field is set, and the callback clears it, so at most one request per mode is in flight.
	 */
	ApiRequestCommonTask<ApiRequestSnsFollowListDto, ApiResponseSnsFollowListDto> mGetFollowUserTask;
	ApiRequestCommonTask<ApiRequestGetLikeUserDto, ApiResponseSnsUserListDto> mGetLikeUserTask;
	ApiRequestCommonTask<ApiRequestGetCommentUserDto, ApiResponseSnsCommentUserListDto> mGetCommentUserTask;
	private ApiRequestCommonTask<ApiRequestGetCommentLikeUserDto, ApiResponseSnsCommentLikeUserListDto> mGetCommentLikeUserTask;


	/**
	 * Callback for follow and follower lists. The other three callbacks below follow the same
	 * steps for their own response types.
	 */
	private AsyncTaskCallback<ApiResponseSnsFollowListDto> mFollowListCallback = new AsyncTaskCallback<ApiResponseSnsFollowListDto>() {
		@Override
		public void updateUI(ApiResponseSnsFollowListDto result,
				AbstractTask task, boolean isSuccess) {
			// Cleared before anything else so that a later reload can start a new request after a
			// failure or an API error too.
			mGetFollowUserTask = null;
			if (isSuccess) {
				ApiResponseSnsFollowListDto dto = result;
				// A request can succeed at the transport level and still carry an API error. In
				// that case the rows and the cursor stay as they were.
				if (dto.error != null) {
					showAlertDialog(dto.error.message);
				} else {
					mListLastUserId = dto.lastUserIdentifier;
					// Pull-to-refresh replaces the rows, while paging appends to them.
					// mPullToRefresh holds the flag set by the start call that issued this
					// request.
					if(mPullToRefresh)mData.clear();
					mData.addAll(dto.accounts);
					mAdapter.notifyDataSetChanged();

					if (mListLastUserId == null || mListLastUserId.length() == 0) {
						// 最終に到達した場合
						mAdapter.gonFooterMore();
					}
				}
			} else {
				// Transport failure: a generic network alert is shown and the cursor is kept, so
				// the next scroll asks for the same page again.
				showAlertDialog(
						getStringSafety(R.string.msg_alert_failedF_to_network));
			}

			// ローディングを隠す
			dismissLoadingIndicator();

			// Runs on every outcome. Once a footer is attached, the footer view's click listener
			// is removed, so tapping it never loads more.
			if (0 < mListView.getFooterViewsCount()) {
				RelativeLayout view = (RelativeLayout)getViewSafety(R.id.list_follow_footer_more);
				view.setOnClickListener(null);
			}
		}
	};

	/**
	 * Callback for the list of users who liked a post; its steps match mFollowListCallback.
	 */
	private AsyncTaskCallback<ApiResponseSnsUserListDto> mLikeListCallback = new AsyncTaskCallback<ApiResponseSnsUserListDto>() {
		@Override
		public void updateUI(ApiResponseSnsUserListDto result,
				AbstractTask task, boolean isSuccess) {
			mGetLikeUserTask = null;
			if (isSuccess) {
				ApiResponseSnsUserListDto dto = result;
				if (dto.error != null) {
					showAlertDialog(dto.error.message);
				} else {
					mListLastUserId = dto.lastUserIdentifier;
					if(mPullToRefresh)mData.clear();
					mData.addAll(dto.accounts);
					mAdapter.notifyDataSetChanged();

					if (mListLastUserId == null || mListLastUserId.length() == 0) {
						// 最終に到達した場合
						mAdapter.gonFooterMore();
					}
				}
			} else {
				showAlertDialog(
						getStringSafety(R.string.msg_alert_failedF_to_network));
			}

			// ローディングを隠す
			dismissLoadingIndicator();

			if (0 < mListView.getFooterViewsCount()) {
				RelativeLayout view = (RelativeLayout)getViewSafety(R.id.list_follow_footer_more);
				view.setOnClickListener(null);
			}
		}
	};

	/**
	 * Callback for the list of users who commented on a post; its steps match mFollowListCallback.
	 */
	private AsyncTaskCallback<ApiResponseSnsCommentUserListDto> mCommentListCallback = new AsyncTaskCallback<ApiResponseSnsCommentUserListDto>() {

		@Override
		public void updateUI(ApiResponseSnsCommentUserListDto result,
				AbstractTask task, boolean isSuccess) {
			mGetCommentUserTask = null;
			if (isSuccess) {
				ApiResponseSnsCommentUserListDto dto = result;
				if (dto.error != null) {
					showAlertDialog(dto.error.message);
				} else {
					mListLastUserId = dto.lastUserIdentifier;
					if(mPullToRefresh)mData.clear();
					mData.addAll(dto.accounts);
					mAdapter.notifyDataSetChanged();

					if (mListLastUserId == null || mListLastUserId.length() == 0) {
						// 最終に到達した場合
						mAdapter.gonFooterMore();
					}
				}
			} else {
				showAlertDialog(
						getStringSafety(R.string.msg_alert_failedF_to_network));
			}

			// ローディングを隠す
			dismissLoadingIndicator();

			if (0 < mListView.getFooterViewsCount()) {
				RelativeLayout view = (RelativeLayout)getViewSafety(R.id.list_follow_footer_more);
				view.setOnClickListener(null);
			}
		}

	};

	/**
	 * Callback for the list of users who liked a comment; its steps match mFollowListCallback.
	 */
	private AsyncTaskCallback<ApiResponseSnsCommentLikeUserListDto> mCommentLikeListCallback = new AsyncTaskCallback<ApiResponseSnsCommentLikeUserListDto>() {

		@Override
		public void updateUI(ApiResponseSnsCommentLikeUserListDto result,
				AbstractTask task, boolean isSuccess) {
			mGetCommentLikeUserTask = null;
			if (isSuccess) {
				ApiResponseSnsCommentLikeUserListDto dto = result;
				if (dto.error != null) {
					showAlertDialog(dto.error.message);
				} else {
					mListLastUserId = dto.lastUserIdentifier;
					if(mPullToRefresh)mData.clear();
					mData.addAll(dto.accounts);
					mAdapter.notifyDataSetChanged();

					if (mListLastUserId == null || mListLastUserId.length() == 0) {
						// 最終に到達した場合
						mAdapter.gonFooterMore();
					}
				}
			} else {
				showAlertDialog(
						getStringSafety(R.string.msg_alert_failedF_to_network));
			}

			// ローディングを隠す
			dismissLoadingIndicator();

			if (0 < mListView.getFooterViewsCount()) {
				RelativeLayout view = (RelativeLayout)getViewSafety(R.id.list_follow_footer_more);
				view.setOnClickListener(null);
			}
		}

	};



	/**
	 * Target id read from the ID argument. What it identifies depends on mMode.
	 */
	private String mId;

	/**
	 * Runs each time the view is built. mAdapter and mData outlive the view, so a rebuilt view
	 * shows the rows already loaded and only an empty list starts a first request.
	 */
	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sns_fragment_user_list_detail, container, false);

	    // header
	    view.findViewById(R.id.button_list_menu).setOnClickListener(this);

	    // listView設定
		createListView(view);
		mListView.setScrollingCacheEnabled(false);

		mListView.setOnScrollListener(mOnScrollListener);

		mListView.setAdapter(mAdapter);
		// Footer added as a non-selectable view with no data object; the adapter shows or hides
		// its "more" content.
		mListView.addFooterView(mAdapter.getFooterView(),null,false);

		TextView empty = (TextView)view.findViewById(R.id.empty);
		if(mData.size() == 0){
			switch (mMode) {
			case SnsUserListFragment.FOLLOW_LIST_MODE:
				empty.setText(R.string.msg_empty_follow);
				startGetFollowListTask(false);
				break;
			case SnsUserListFragment.FOLLOWER_LIST_MODE:
				empty.setText(R.string.msg_empty_follower);
				startGetFollowListTask(false);
				break;
			case SnsUserListFragment.LIKE_LIST_MODE:
				// Like requests always send mListLastUserId as the page, so the cursor is put back
				// on the first page before the first call.
				mListLastUserId = START_PAGE;
				startGetLikeListTask(false);
				empty.setText(R.string.msg_empty_like);
				break;
			case SnsUserListFragment.COMMENT_LIST_MODE:
				empty.setText(R.string.msg_empty_comment);
				startGetCommentUserListTask(false);
				break;
			case SnsUserListFragment.COMMENT_LIKE_LIST_MODE:
				empty.setText(R.string.msg_empty_like);
				startGetCommentLikeUserListTask(false);
				break;
			// Any other mode leaves the list empty and sends no request.
			default:
				break;
			}
		}

		return view;
	}

	/** スクロールリスナ */
	private AbsListView.OnScrollListener mOnScrollListener;


	/**
	 * Origin screen from the FROM argument, 0 when absent.
	 */
	private int mPastDisplay;

    /**
     * Runs before onCreateViewExec, so mAdapter and mOnScrollListener exist by the time the view
     * attaches them.
     */
    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
    	Bundle bundle = getArguments();
    	// The fragment must be created with an arguments bundle, because ID and LIST_MODE are read
    	// from it unconditionally.
    	mId = bundle.getString(ID);
    	mMode = bundle.getInt(LIST_MODE);
    	mPastDisplay = bundle.getInt(FROM, 0);
    	mListLastUserId = START_PAGE;

    	mAdapter = new SnsUserListAdapter(getActivityNotNull().getApplicationContext(), 0, true, this);

    	// スクロールリスナ
    	mOnScrollListener = new AbsListView.OnScrollListener() {
    		// Total item count at the last load that scrolling triggered; it keeps one list size
    		// from firing more than one reload.
    		private int mLastCount;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with totalItemCount 21, showing 10 items from position 10 gives 10+10+1
				// >= 21, so reload(false) runs once. It does not run again until the count
				// changes, and never while the cursor is null.
				if(mLastCount != totalItemCount && firstVisibleItem + visibleItemCount + 1 >= totalItemCount && mListLastUserId != null){
					reload(false);
					mLastCount = totalItemCount;
				}
			}
		};
    }

	/**
	 * フォロー／フォロワーリスト取得.
	 */
	final void startGetFollowListTask(boolean pullToRefresh) {
		// フォロー／フォロワーリスト取得
		if(mGetFollowUserTask == null){
			// pullToRefreshフラグ保持
			mPullToRefresh = pullToRefresh;

			// フッタを表示
			mAdapter.visibleFooterMore();

			ApiRequestSnsFollowListDto model = new ApiRequestSnsFollowListDto();
			// Pull-to-refresh asks for the first page whatever the current cursor is; the response
			// then replaces the cursor.
			if(pullToRefresh){
				// pullToRefreshの場合「"0"」を設定
				model.lastUserIdentifier = START_PAGE;
			}else{
				model.lastUserIdentifier = mListLastUserId;
			}
			model.token = getAppToken();
			model.mode = mMode;
			model.id = mId;
			mGetFollowUserTask = new ApiRequestCommonTask<ApiRequestSnsFollowListDto, ApiResponseSnsFollowListDto>(getActivityNotNull(), mFollowListCallback);
			addTask(mGetFollowUserTask);
			// Token checking is switched on only when the user is registered for SNS.
			mGetFollowUserTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mGetFollowUserTask.executeSafety(model);
		}
	}

	/**
	 * イイネリスト取得.
	 */
	final void startGetLikeListTask(boolean pullToRefresh) {
		// イイネ一覧取得
		if(mGetLikeUserTask == null){
			Logger.debug(TAG, "startGetLikeListTask");
			// pullToRefreshフラグ保持
			mPullToRefresh = pullToRefresh;

			// フッタを表示
			mAdapter.visibleFooterMore();

			ApiRequestGetLikeUserDto model = new ApiRequestGetLikeUserDto();
			model.token = getAppToken();
			model.postIdentifier = mId;
			// The page always comes from the cursor, not from the pull-to-refresh flag, so reload
			// and onCreateViewExec reset the cursor before asking for page one.
			model.page = mListLastUserId;

			mGetLikeUserTask = new ApiRequestCommonTask<ApiRequestGetLikeUserDto, ApiResponseSnsUserListDto>(getActivityNotNull(), mLikeListCallback);
			addTask(mGetLikeUserTask);
			mGetLikeUserTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mGetLikeUserTask.executeSafety(model);
		}
	}

	/**
	 * コメントリスト取得.
	 */
	final void startGetCommentUserListTask(boolean pullToRefresh) {
		// 投稿に対してコメントを書いたユーザの一覧取得
		if(mGetCommentUserTask == null){
			Logger.debug(TAG, "startGetCommentUserListTask");
			// pullToRefreshフラグ保持
			mPullToRefresh = pullToRefresh;

			// フッタを表示
			mAdapter.visibleFooterMore();

			ApiRequestGetCommentUserDto model = new ApiRequestGetCommentUserDto();
			model.token = getAppToken();
			model.postIdentifier = mId;
			// Picks the page from the flag: START_PAGE on refresh, otherwise the stored cursor.
			model.page = pullToRefresh ? START_PAGE : mListLastUserId;

			mGetCommentUserTask = new ApiRequestCommonTask<ApiRequestGetCommentUserDto, ApiResponseSnsCommentUserListDto>(getActivityNotNull(), mCommentListCallback);
			addTask(mGetCommentUserTask);
			mGetCommentUserTask.executeSafety(model);
		}
	}

	/**
	 * コメントを好きにしたユーザの一覧取得
	 */
	final void startGetCommentLikeUserListTask(boolean pullToRefresh) {
		// コメントを好きにしたユーザの一覧取得
		if(mGetCommentLikeUserTask == null){
			Logger.debug(TAG, "startGetCommentLikeUserListTask");
			// pullToRefreshフラグ保持
			mPullToRefresh = pullToRefresh;

			// フッタを表示
			mAdapter.visibleFooterMore();

			ApiRequestGetCommentLikeUserDto model = new ApiRequestGetCommentLikeUserDto();
			model.token = getAppToken();
			// For this mode the ID argument is a comment identifier, not a post identifier.
			model.commentIdentifier = mId;
			model.page = pullToRefresh ? START_PAGE : mListLastUserId;

			mGetCommentLikeUserTask = new ApiRequestCommonTask<ApiRequestGetCommentLikeUserDto, ApiResponseSnsCommentLikeUserListDto>(getActivityNotNull(), mCommentLikeListCallback);
			addTask(mGetCommentLikeUserTask);
			mGetCommentLikeUserTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
			mGetCommentLikeUserTask.executeSafety(model);
		}
	}


	/**
	 * Handles three buttons: the follow button on a row, the profile icon on a row and the header
	 * back button. The row buttons carry their account object in the view tag.
	 */
	@Override
	protected void onClickExec(View v) {
		int id = v.getId();
		if(id == R.id.button_list_menu_follow){
			/* フォローボタン押下時 */
			ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) v.getTag();
			// Users not registered for SNS get a signup prompt instead of a follow, and the
			// adapter is refreshed afterwards so the row is redrawn.
			if (!UserInfoManager.isRegistSns(this)) {
				/* 未登録ユーザーの場合 */
				showSignupWindow("100", "6",
						new SnsNoLoginActionDialog.ICallback() {
					public void ok() {
						goToLoginSignupWindow();
					}
					public void cancel() {

					}
				});
				mAdapter.notifyDataSetChanged();
			}else{
				// The followed user's id is set as the activity's log option before the activity
				// starts the follow task for that account.
				LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> map = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
				map.put(jp.co.solnevan.mtl.cameran.android.constants.l.user_id, dto.identifier);
				((CommonFragmentActivity)getActivityNotNull()).setMTLLogOptions(map);
				((CommonFragmentActivity)getActivityNotNull()).startFollowTask(dto,mAdapter);
				setShowReviewAlert();
			}
		}else if(id == R.id.list_menu_profile_button){
			sendClickUserLog();
			/* ユーザアイコン押下時 */
			ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) v.getTag();
			// Opens the tapped user's timeline, passing dto_type 1 and the user's identifier as
			// its arguments.
			Fragment nextFragment = new SnsTimelinesFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("dto_type", 1);
			bundle.putString("id", dto.identifier);
			nextFragment.setArguments(bundle);
			nextFragment(nextFragment);
			setShowReviewAlert();
		}else if(id == R.id.button_list_menu){
			prevFragment();
		}
	}

	/**
	 * Sends a profile-click log only when an origin screen was given. The event is chosen by
	 * mMode, and the origin is sent as view_type.
	 */
	private void sendClickUserLog() {
		if(0 < mPastDisplay){
			// 既知のモード以外はログ送信しない
			boolean isKnownMode = true;
			LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> map = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
			jp.co.solnevan.mtl.cameran.android.constants.k logEvent;
			switch (mMode) {
			case SnsUserListFragment.FOLLOW_LIST_MODE:
				logEvent = jp.co.solnevan.mtl.cameran.android.constants.k.FOLLOW_USERS_TO_PROF;
				break;
			case SnsUserListFragment.FOLLOWER_LIST_MODE:
				logEvent = jp.co.solnevan.mtl.cameran.android.constants.k.FOLLOWER_USERS_TO_PROF;
				break;
			case SnsUserListFragment.LIKE_LIST_MODE:
				logEvent = jp.co.solnevan.mtl.cameran.android.constants.k.LIKE_USERS_TO_PROF;
				break;
			case SnsUserListFragment.COMMENT_LIST_MODE:
				logEvent = jp.co.solnevan.mtl.cameran.android.constants.k.COMMENT_USERS_TO_PROF;
				break;

			case SnsUserListFragment.COMMENT_LIKE_LIST_MODE:
				logEvent = jp.co.solnevan.mtl.cameran.android.constants.k.COMMENT_LIKE_USERS_TO_PROF;
				break;

			default:
				// Unknown modes still reach stampKLAsync, with a null event and isKnownMode set to
				// false.
				isKnownMode = false;
				logEvent = null;
				break;
			}

			map.put(jp.co.solnevan.mtl.cameran.android.constants.l.view_type, String.valueOf(mPastDisplay));
			stampKLAsync(logEvent, map, isKnownMode);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * On every resume, a user registered for SNS is offered the review alert dialog, and the rows
	 * are redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if(UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).isRegistSns()){
				ReviewAlertDialogFragment.show(getSupportFragmentManagerNotNull(), getActivityNotNull());
				setShowReviewAlert();
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setShowReviewAlert() {
		// 通知画面から来た場合のみ、次回レビューアラートを表示する
		if(mPastDisplay == FROM_NOTIFICATION)ReviewAlertDialogFragment.setShowNextTime(getActivityNotNull(), true);
	}

	/**
	 * Shared entry point for scroll paging (false) and pull-to-refresh (true). Each start method
	 * ignores the call while its mode's request is still running.
	 */
	@Override
	public void reload(boolean pullToRefresh) {
		try {
			switch (mMode) {
			case SnsUserListFragment.FOLLOW_LIST_MODE:
				startGetFollowListTask(pullToRefresh);
				break;
			case SnsUserListFragment.FOLLOWER_LIST_MODE:
				startGetFollowListTask(pullToRefresh);
				break;
			case SnsUserListFragment.LIKE_LIST_MODE:
				// Pull-to-refresh resets the cursor so the like list requests page START_PAGE;
				// scroll paging continues from the last cursor.
				if(pullToRefresh)mListLastUserId = START_PAGE;
				startGetLikeListTask(pullToRefresh);
				break;
			case SnsUserListFragment.COMMENT_LIST_MODE:
				startGetCommentUserListTask(pullToRefresh);
				break;
			case SnsUserListFragment.COMMENT_LIKE_LIST_MODE:
				startGetCommentLikeUserListTask(pullToRefresh);
				break;
			default:
				break;
			}
		} catch (calvizo.core.exception.CoreException e) {
			// A CoreException is logged and not rethrown, so a failed reload leaves the list as it
			// was.
			Logger.logException(e);
		}
	}

	/**
	 * Passes the loaded accounts to the application's removeAllAccount before the superclass
	 * teardown runs.
	 */
	@Override
	public void onDestroy() {
		if (mData != null) {
			CameranApp.removeAllAccount(mData);
		}
		super.onDestroy();
	}
}
