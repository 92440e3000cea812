/*
 * Shows a paged list of accounts in one of five modes read from the arguments: follow and follower
 * lists (0, 1), users who liked a post (2), comment users of a post (3) and users who liked a
 * comment (4). Each mode has a load method that builds a request, starts a task and keeps a
 * reference to it; the matching callback merges the result into users, adapter and page, then
 * clears that reference. ListScrollListener calls the same load methods as the list scrolls, using
 * page as the cursor. createContentView uses the adapter and scroll listener set in onInitView, so
 * both must exist by then.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentLikeUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserListDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.UserStatusAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * ユーザー一覧画面
 */
public class SnsUserListFragment extends PullToRefreshListFragment {

	/**
	 * The log tag, which the list callbacks also use.
	 */
	static final String TAG = SnsUserListFragment.class.getSimpleName();

	/**
	 * 0 is follow, 1 follower, 2 post like users, 3 comment users and 4 comment like users; the
	 * value selects the load method, the title and the tracking event id.
	 */
	int listMode;

	private String targetId; // user, post or comment id
	/**
	 * Accounts currently shown. Each batch is retained when it is added and released on refresh or
	 * in onDestroy.
	 */
	List<ApiResponseSnsAccountsAccountDto> users = new ArrayList<ApiResponseSnsAccountsAccountDto>();
	/**
	 * Paging cursor: "0" for the first page, otherwise the identifier of the last account loaded.
	 */
	String page;
	UserStatusAdapter adapter;

	/**
	 * Set by each load method from its refresh argument, and read by the callback to decide
	 * whether to clear the list before appending.
	 */
	boolean refreshing;
	
	/**
	 * These four fields are non-null while a request of that kind is running. The load methods
	 * start nothing while the field is set, and the callbacks null it when they finish.
	 */
	ApiBaseTask<ApiRequestSnsFollowListDto, ApiResponseSnsFollowListDto> followListTask;
	ApiBaseTask<ApiRequestGetLikeUserDto, ApiResponseSnsUserListDto> likeUserListTask;
	ApiBaseTask<ApiRequestGetCommentUserDto, ApiResponseSnsCommentUserListDto> commentUserListTask;
	ApiBaseTask<ApiRequestGetCommentLikeUserDto, ApiResponseSnsCommentLikeUserListDto> commentLikeUserListTask;

	private AbsListView.OnScrollListener scrollListener;

	private int fromSource;

	private Callback<ApiResponseSnsFollowListDto> followListCallback = new FollowListCallback(this);
	private Callback<ApiResponseSnsUserListDto> likeUserListCallback = new LikeUserListCallback(this);
	private Callback<ApiResponseSnsCommentUserListDto> commentUserListCallback 
		= new CommentUserListCallback(this);

	private Callback<ApiResponseSnsCommentLikeUserListDto> commentLikeUserListCallback
		= new CommentLikeUserListCallback(this);

	/**
	 * Sends the tap event for the current mode with fromSource as view_type, but only when the
	 * fragment was opened with a positive "from" argument. A mode outside 0 to 4 sends event id 0.
	 */
	private void trackRowTap() {
		if(fromSource > 0) {
			// event id for the current list mode
			int eventId = 0;

			switch(listMode) {
			case 0:
				eventId = 5320;
				break;
			case 1:
				eventId = 5330;
				break;
			case 2:
				eventId = 5300;
				break;
			case 3:
				eventId = 5340;
				break;
			case 4:
				eventId = 5310;
				break;
			}

			LinkedHashMap<LogParam, String> logParams =
					new LinkedHashMap<LogParam, String>();

			logParams.put(LogParam.view_type, String.valueOf(fromSource));
			EventTracker.trackEventWithOptions(getActivity(), eventId, logParams);
		}
	}

	/**
	 * Sets the review dialog's next-time flag only when fromSource is 9; every other value does
	 * nothing.
	 */
	private void notifySnsUpdate() throws CoreException {

		if(fromSource == 9) {
			ReviewDialog.setNextTimeFlag(requireActivity(), true);
		}
	}

	final void loadFollowList(boolean refresh) throws CoreException {
		if(followListTask == null) {
			refreshing = refresh;
			adapter.showLoading();
			ApiRequestSnsFollowListDto followListDto = new ApiRequestSnsFollowListDto();
			// A refresh asks for the list from "0" whatever page holds, while a next-page load
			// sends the current cursor.
			if (refresh) {
				followListDto.lastUserIdentifier = "0";
			} else {
				followListDto.lastUserIdentifier = page;
			}
			followListDto.token = getAccountId();
			// mode carries listMode, so one request type serves both the follow (0) and the
			// follower (1) list.
			followListDto.mode = listMode;
			followListDto.id = targetId;
			followListTask = new FollowListTask(this, requireActivity(), followListCallback);
			addAsyncTask(followListTask);
			followListTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
			followListTask.start(followListDto);
		}
	}

	final void loadLikeList(boolean refresh) throws CoreException {
		if(likeUserListTask == null) {
			Logger.debug(TAG, "startGetLikeListTask");
			refreshing = refresh;
			adapter.showLoading();
			ApiRequestGetLikeUserDto dto = new ApiRequestGetLikeUserDto();
			dto.token = getAccountId();
			dto.postIdentifier = targetId;
			// The refresh flag does not change this request; page is sent as it stands and only
			// steers the callback through refreshing.
			dto.page = page;
			likeUserListTask = new LikeUserListTask(this, requireActivity(), likeUserListCallback);
			addAsyncTask(likeUserListTask);
			likeUserListTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
			likeUserListTask.start(dto);
		}
	}

	final void loadCommentUserList(boolean refresh) throws CoreException {

		if(commentUserListTask == null) {
			Logger.debug(TAG, "startGetCommentUserListTask");
			refreshing = refresh;
			adapter.showLoading();
			ApiRequestGetCommentUserDto commentUserListDto = new ApiRequestGetCommentUserDto();
			commentUserListDto.token = getAccountId();
			commentUserListDto.postIdentifier = targetId;
			commentUserListDto.page = page;
			commentUserListTask = new SnsCommentUserListTask(this, requireActivity(), 
					commentUserListCallback);
			addAsyncTask(commentUserListTask);
			commentUserListTask.start(commentUserListDto);
		}
	}

	final void loadCommentLikeList(boolean refresh)
		throws CoreException {

		if(commentLikeUserListTask == null) {
			Logger.debug(TAG, "startGetCommentLikeUserListTask");
			refreshing = refresh;
			adapter.showLoading();

			ApiRequestGetCommentLikeUserDto dto = new ApiRequestGetCommentLikeUserDto();

			dto.token = getAccountId();
			// In this mode targetId is sent as a comment identifier, while modes 2 and 3 send it
			// as a post identifier.
			dto.commentIdentifier = targetId;
			dto.page = page;

			commentLikeUserListTask = new CommentLikeUserListTask(this, requireActivity(), 
					commentLikeUserListCallback);
			addAsyncTask(commentLikeUserListTask);

			commentLikeUserListTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
			commentLikeUserListTask.start(dto);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws CoreException {

		View view = inflater.inflate(R.layout.sns_user_list_layout, container, false);

		view.findViewById(R.id.sns_userlist_back_button).setOnClickListener(this);

		findListView(view);
		// The scroll listener, adapter and footer are attached to the listView that findListView
		// sets up just above.
		listView.setScrollingCacheEnabled(false);

		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);
		// The footer starts attached. The callbacks remove it and add it back on refresh, and
		// remove it on the last page.
		listView.addFooterView(adapter.getFooterView(), null, false);

		TextView titleView = (TextView)view.findViewById(R.id.sns_user_list_title_textview);

		// The first load runs only while the list is empty, so a view rebuilt after data arrived
		// keeps the loaded accounts instead of fetching them again.
		if(users.size() == 0) {
			switch(listMode) {
			case 0:/**follow list*/
				titleView.setText(R.string.label_sns_follow_user_list_title);
				loadFollowList(false);
				break;
			case 1:/** follower list*/
				titleView.setText(R.string.label_sns_follower_user_list_title);
				loadFollowList(false);
				break;
			case 2:/**like user list*/
				// Mode 2 resets page to "0" before every load, both here and in loadData.
				page = "0";
				loadLikeList(false);
				titleView.setText(R.string.label_sns_like_user_list_title);
				break;
			case 3:
				titleView.setText(R.string.label_comments_list_title);
				loadCommentUserList(false);
				break;
			case 4:
				titleView.setText(R.string.label_sns_like_user_list_title);
				loadCommentLikeList(false);
				break;
			}
		}
		return view;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {

		Bundle bundle = getArguments();
		// The arguments bundle must be present; id and list_mode configure the list, and the
		// optional from key defaults to 0.
		targetId = bundle.getString("id");
		listMode = bundle.getInt("list_mode");
		fromSource = bundle.getInt("from", 0);

		// Starting cursor: ListScrollListener stays idle until a callback replaces it with an
		// account identifier.
		page = "0";

		adapter = new UserStatusAdapter(requireActivity().getApplicationContext(),
				0, true, this);

		scrollListener = new ListScrollListener(this);
	}

	@Override
	protected void onViewReady(View view) throws CoreException {

		int viewId = view.getId();

		// Follow button: an unregistered user is first sent to the SNS page with a
		// FollowStateListener that follows once a tab is chosen. A registered user toggles at
		// once, with the account identifier set as the pending log parameter.
		if(viewId == R.id.user_status_follow_state_view) {

			final ApiResponseSnsAccountsAccountDto dto =
					(ApiResponseSnsAccountsAccountDto) view.getTag();

			if (!UserInfoManager.isActivityUserRegistered(this)) {
				openSnsPage("100",
								"6",
								new FollowStateListener(this, dto));
				adapter.notifyDataSetChanged();
			} else {

				LinkedHashMap<LogParam, String> logParams =
						new LinkedHashMap<LogParam, String>();
				logParams.put(LogParam.user_id, dto.identifier);

				((BaseSnsActivity)requireActivity()).setPendingLogParams(logParams);

				((BaseSnsActivity)requireActivity()).toggleFollow(dto, adapter);
				this.notifySnsUpdate();
			}
		} else if(viewId == R.id.sns_userlist_back_button) {
			showErrorAndClose();
		} else if(viewId == R.id.user_status_row_header_cover_textview) {

			// Row header tap: the tap is tracked, then a TimelineFragment is pushed with dto_type
			// 1 and the tapped account's identifier.
			this.trackRowTap();

			ApiResponseSnsAccountsAccountDto dto =
					(ApiResponseSnsAccountsAccountDto) view.getTag();

			Fragment fragment = new TimelineFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("dto_type",
					1);
			bundle.putString("id", dto.identifier);
			fragment.setArguments(bundle);
			pushFragment(fragment);
			this.notifySnsUpdate();
		}
	}

	@Override
	public void loadData(boolean refresh) {
		// Errors from the load methods are logged here because this override declares no checked
		// exception.
		try {
			switch (listMode) {
			case 0:/**follow list*/
				loadFollowList(refresh);
				break;
			case 1:/** follower list*/
				loadFollowList(refresh);
				break;
			case 2:/**like user list*/
				page = "0";
				loadLikeList(refresh);
				break;
			case 3:
				loadCommentUserList(refresh);
				break;
			case 4:
				loadCommentLikeList(refresh);
				break;
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDestroy() {
		// Releases the accounts the callbacks retained that are still in the list.
		if(users != null) {
			CameranApp.releaseAccounts(users);
		}

		super.onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// For a logged-in user each resume may show the review dialog, and sets its next-time flag
		// when fromSource is 9.
		try {
			if (UserInfoManager.getInstance(requireActivity().getApplicationContext())
					.isLoggedIn()) {

				ReviewDialog.showDialog(
						requireFragmentManager(), requireActivity());

				notifySnsUpdate();
			}
		} catch (CoreException e) {
			Logger.error(e);
		}

		// Guarded because the adapter is only created in onInitView.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
