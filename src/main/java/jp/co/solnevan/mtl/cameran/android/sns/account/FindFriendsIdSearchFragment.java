/*
 * Lets the user look up accounts by a typed name, lists the hits, opens a hit's timeline, and
 * follows or unfollows a hit. A search starts from the search button or the keyboard's search
 * action and runs as one SnsPostFindFriendsTask at a time; searchCallback then fills
 * friendsAdapter or shows the not-found text. A follow tap flips the row's flag at once, records
 * the row in pendingFollows and sends the request; followCallback reverts the flag on failure and
 * clears the entry. Keyboard setup is deferred: showKeyboard posts KeyboardShowRunnable after 200
 * ms, which attaches SoftKeyListener2 and may focus the search box.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsIdSearchDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsFindFriendsAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostFindFriendsTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.view.DetectableSoftKeyRelativeLayout;
import jp.co.solnevan.mtl.cameran.common.android.view.SoftKeyListener;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * 友達を探すフラグメント
 *
 */
public class FindFriendsIdSearchFragment extends CommonFragment {
	public static final String LOG_TAG = FindFriendsIdSearchFragment.class.getSimpleName();

	EditText searchEdit;
	TextView notFoundText;

	String searchId;

	SnsFindFriendsAdapter friendsAdapter;
	Context context;

	/**
	 * True between onResume and onPause; SoftKeyListener2 toggles the tab bar only while this is
	 * set.
	 */
	boolean resumed;

	DetectableSoftKeyRelativeLayout softKeyLayout;

	/**
	 * Whether the next KeyboardShowRunnable run should focus the search box; it is true only for
	 * the showKeyboard call from onInitView.
	 */
	boolean keyboardRequested = false;

	/**
	 * Set in onInitView and cleared by the first onResume, so only the resumes after that one call
	 * showKeyboard(false).
	 */
	private boolean created;



	/**
	 * Non-null while a search is running; searchFriends returns early until searchCallback sets it
	 * back to null.
	 */
	SnsPostFindFriendsTask searchTask;
	
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	
	/**
	 * Switches the text size between 11 for the empty hint state and 16 for typed text, and hides
	 * the not-found message as soon as the text changes.
	 */
	class SearchTextWatcher implements TextWatcher {

		final FindFriendsIdSearchFragment fragment;

		SearchTextWatcher(FindFriendsIdSearchFragment fragment) {
			this.fragment = fragment;
		}

		/* (非 Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		/* (非 Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// This is judged from the change about to happen, not from the resulting text.
			// Clearing the whole box gives start 0 and after 0, so the size is 11; typing the
			// first letter into an empty box gives after 1, so the size is 16.
			boolean startingEmpty = start == 0 && after == 0;
			fragment.searchEdit.setTextSize(startingEmpty ? 11 : 16);
			
		}

		/* (非 Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			fragment.notFoundText.setVisibility(View.GONE);
			
		}
		
	}


	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Logger.debug(LOG_TAG, "onCreateViewExec");

		View view = inflater.inflate(R.layout.sns_find_friends_id_search_fragment_layout, parent, false);
		initViews(view);
		return view;
	}

	/**
	 * Makes this fragment the click listener for the three header buttons, sets up the search box,
	 * and points the list at friendsAdapter, which searches and follows then fill and redraw.
	 */
	private void initViews(View view) {
		view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_back_button).setOnClickListener(this);
		view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_search_button).setOnClickListener(this);
		view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_text_clear_button).setOnClickListener(this);

		notFoundText = (TextView) view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_not_found_textview);
		notFoundText.setVisibility(View.GONE);

		searchEdit = (EditText) view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_edittext);
		// getInputExtras(true) creates the bundle if none exists, so the emoji flag reaches the
		// input method.
		Bundle extras = searchEdit.getInputExtras(true);
		if (extras != null){
			extras.putBoolean("allowEmoji", true);
		}
		// The box is reset before the watcher is attached, so this reset does not trigger the
		// watcher; size 11 then matches what the watcher would choose for the empty state.
		searchEdit.setText(null);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setTextSize(11);
		searchEdit.setHint(R.string.label_sns_findby_name_input_hint);
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));

		StringBuilder sb = new StringBuilder(getStringSafe(R.string.label_sns_findby_name_title));

		TextView title = (TextView) view.findViewById(R.id.sns_find_friends_id_search_fragment_layout_title_textview);
		title.setText(sb);

		ListView friendsList = (ListView)view.findViewById(R.id.listView);

		friendsList.setScrollingCacheEnabled(false);
		friendsList.setAdapter(friendsAdapter);
	}

	class SearchEditorActionListener implements OnEditorActionListener {

		final FindFriendsIdSearchFragment fragment;

		SearchEditorActionListener(FindFriendsIdSearchFragment fragment) {
			this.fragment = fragment;
		}

		/* (非 Javadoc)
		 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles only the search action. Returning true consumes the action; returning false
			// (for any other action or a failed search) leaves the default editor handling in
			// place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					fragment.searchFriends();
					return true;
				} catch (CoreException e) {
					Logger.logException(e);
				}
			}
			return false;
		}
	}

	class SearchFocusListener implements OnFocusChangeListener {

		final FindFriendsIdSearchFragment fragment;

		SearchFocusListener(FindFriendsIdSearchFragment fragment) {
			this.fragment = fragment;
		}

		/* (非 Javadoc)
		 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus is what opens the keyboard; KeyboardShowRunnable requests focus when
			// keyboardRequested is set.
			if (hasFocus){
				fragment.showSoftKeyboard(v);
			}
		}
	}

	/**
	 * Builds a request from the box text and starts one search; the call is ignored while a search
	 * is running or when the text is empty.
	 */
	private void searchFriends() throws CoreException {
		if (searchTask != null){
			return;
		}
		searchId = searchEdit.getText().toString();

		if (StringUtils.isEmpty(searchId)){
			return;
		}

		// Old results and the not-found text are cleared before the request, so only this search's
		// hits are shown.
		hideKeyboard();

		notFoundText.setVisibility(View.GONE);
		friendsAdapter.clear();
		hideHeaderProgress();

		ApiRequestSnsPostFindFriendsIdSearchDto requestDto = new ApiRequestSnsPostFindFriendsIdSearchDto();
		requestDto.displayName = searchId;
		// The request token is the account id; unregistered users instead search with the task's
		// token requirement turned off.
		requestDto.token = getAccountId();

		searchTask = new SnsPostFindFriendsTask(context, searchCallback);
		if (!UserInfoManager.isActivityUserRegistered(this)){
			// 未登録ユーザーはトークンなしで検索する
			searchTask.setTokenRequired(false);
		}
		searchTask.start(requestDto);

		addAsyncTask(searchTask);
	}

	private Callback<ApiResponseSnsPostFindFriendsDto> searchCallback = new Callback<ApiResponseSnsPostFindFriendsDto>() {

		@Override
		public void onResult(ApiResponseSnsPostFindFriendsDto result) {
			dismissProgress();
			// A result counts as successful only when its status equals SnsConstants.apiVersion;
			// otherwise the task slot is freed so the user can search again, and a failure message
			// is shown.
			if (result == null || !SnsConstants.apiVersion.equals(result.status)){
				searchTask = null;
				// 通信失敗
				try {
					LayoutUtil.setContentLayout(requireActivity(), R.string.msg_sns_findby_name_failed);
				} catch (CoreException e) {
					Logger.logException(e);
				}
				return;
			}

			if (SnsConstants.apiVersion.equals(result.status)){

				LinkedHashMap<LogParam, String> ext = new LinkedHashMap<LogParam, String>();
				ext.put(LogParam.search_id, searchId);

				// Each hit is added to the list. Map keys are unique, so the user_id entry in the
				// event map ends up holding only the last hit's identifier.
				if (result.friends != null && result.friends.size() > 0){
					ext.put(LogParam.hit, "1");
					for (ApiResponseSnsPostFindFriendsFriendsDto dto : result.friends){
						ext.put(LogParam.user_id, dto.identifier);
						friendsAdapter.add(dto);
					}
				} else {
					ext.put(LogParam.hit, "0");

					notFoundText.setVisibility(View.VISIBLE);
				}

				EventTracker.trackEventWithOptions(getActivity(), 2930, ext);
			}

			// Clearing searchTask re-enables searchFriends for the next query.
			searchTask = null;
			searchId = null;
		}
	};

	/**
	 * Stops the window from showing the keyboard on its own; after 200 ms KeyboardShowRunnable
	 * attaches the keyboard listener and, if request is true, focuses the box.
	 */
	private void showKeyboard(boolean request) {
		try {
			requireParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			keyboardRequested = request;
			handler.postDelayed(showKeyboardRunnable, 200);

		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Creates the adapter with this fragment and the current user id, takes the host
	 * SnsHomeActivity's main layout for keyboard detection, and schedules the keyboard with focus.
	 */
	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		Logger.debug("onCreateExec");

		created = true;

		context = requireActivity().getApplicationContext();

		friendsAdapter = new SnsFindFriendsAdapter(context, 0, true, true, this);
		friendsAdapter.setCurrentIdentifier(getUserId());

		softKeyLayout = ((SnsHomeActivity)requireParentActivity()).getMainLayout();
		showKeyboard(true);
	}

	/**
	 * Dispatches clicks by view id: the back, search and clear header buttons, plus row views
	 * whose tag holds the row's friend data.
	 */
	@Override
	protected void onViewReady(View view) {
		switch (view.getId()) {
		case R.id.sns_find_friends_id_search_fragment_layout_back_button: {
			showErrorAndClose();
			break;
		}
		case R.id.sns_find_friends_id_search_fragment_layout_search_button: {
			try {
				searchFriends();
			} catch (CoreException e) {
				showRetryToast();
				Logger.logException(e);
			}
			break;
		}
		case R.id.sns_find_friends_id_search_fragment_layout_text_clear_button: {
			searchEdit.setText("");
			break;
		}
		default: {
			// Row views are recognised only by a friend-data tag; any other view is ignored.
			Object o = view.getTag();
			if (o == null || !(o instanceof ApiResponseSnsPostFindFriendsFriendsDto)){
				break;
			}
			final ApiResponseSnsPostFindFriendsFriendsDto selectedData = (ApiResponseSnsPostFindFriendsFriendsDto)o;
			switch (view.getId()) {
			case R.id.sns_find_friends_each_sns_row_cover_view: {
				Bundle args = new Bundle();
				// Opens the tapped user's timeline, passing dto_type 1 and the user's identifier
				// as arguments.
				args.putInt("dto_type", 1);
				args.putString("id", selectedData.identifier);
				TimelineFragment f = new TimelineFragment();
				f.setArguments(args);
				pushFragment(f);
				break;
			}
			case R.id.sns_find_friends_each_sns_row_follow_button:
				try {
					// The row is kept in selectedFriend so that findFriendsOnTabSelectedListener
					// can follow it after an unregistered user goes through openSnsPage;
					// registered users log the event and follow right away.
					selectedFriend = selectedData;
					if (!UserInfoManager.isActivityUserRegistered(this)){
						hideKeyboard();
						friendsAdapter.notifyDataSetChanged();

						openSnsPage(
								"100",
								"6",
								findFriendsOnTabSelectedListener);

						break;
					}

					LinkedHashMap<LogParam, String> ext = new LinkedHashMap<LogParam, String>();
					ext.put(LogParam.search_id, selectedData.cameranId);
					ext.put(LogParam.user_id, selectedData.identifier);
					EventTracker.trackEventWithOptions(getActivity(), 2940, ext);

					followFriend(selectedData, friendsAdapter);
				} catch (CoreException e) {
					Logger.logException(e);
				}
				break;
			}
			break;
		}
		}

	}

	ApiResponseSnsPostFindFriendsFriendsDto selectedFriend;

	/**
	 * When called, this logs the event and follows the row last stored in selectedFriend, just as
	 * a registered user's tap does.
	 */
	OnTabSelectedListener findFriendsOnTabSelectedListener = new OnTabSelectedListener(){
		@Override
		public void onTabSelected(int currentItem) {
			LinkedHashMap<LogParam, String> ext = new LinkedHashMap<LogParam, String>();
			ext.put(LogParam.search_id, selectedFriend.cameranId);
			ext.put(LogParam.user_id, selectedFriend.identifier);
			EventTracker.trackEventWithOptions(getActivity(), 2940, ext);
			try {
				followFriend(selectedFriend, friendsAdapter);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	};


	/**
	 * Drops any pending keyboard runnable and the soft-key listener so neither acts on a paused
	 * fragment; softKeyLayout must already have been set by onInitView.
	 */
	@Override
	public void onPause() {
		Logger.debug("onPause");
		handler.removeCallbacks(showKeyboardRunnable);

		softKeyLayout.setListener(null);

		resumed = false;

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");
		super.onResume();

		resumed = true;

		// The first resume after onInitView skips this because onInitView already scheduled the
		// keyboard with focus; later resumes only reattach the listener, without focusing.
		if (!created){
			showKeyboard(false);
		}
		created = false;
	}

	/**
	 * Hides the tab bar while the soft keyboard is shown and shows it again when the keyboard
	 * hides, but only while the fragment is resumed.
	 */
	class SoftKeyListener2 implements SoftKeyListener {

		final KeyboardShowRunnable runnable;
		
		SoftKeyListener2(KeyboardShowRunnable keyboardShowRunnable) {
			this.runnable = keyboardShowRunnable;
		}

		@Override
		public void onSoftKeyVisibilityChanged(final boolean show) {
			Logger.debug("onSoftKeyShown=" + show);

			if (runnable.fragment.resumed){
				if(show) {
					runnable.fragment.hideTabBar();
				} else {
					runnable.fragment.showTabBar();
				}
			}
		}
	}

	/**
	 * Toggles the follow flag at once and sends the matching follow or unfollow request;
	 * followCallback later keeps or reverts the flag.
	 */
	public void followFriend(ApiResponseSnsPostFindFriendsFriendsDto selectedData, BaseAdapter adapter) throws CoreException {

		String identifier = getAccountId();

		// With no account id there is no request and no change to the row.
		if (StringUtils.isEmpty(identifier)){
			return;
		}

		// A request for this user is still pending, so a repeat tap only redraws the list and
		// leaves the flag as it is.
		if (pendingFollows.containsKey(selectedData.identifier)){
			Logger.debug(LOG_TAG, "連打防止");
			adapter.notifyDataSetChanged();
			return;
		}

		// Any value other than flagTrue, null included, becomes flagTrue; the request asks to
		// follow exactly when the new flag is flagTrue.
		if (SnsConstants.flagTrue.equals(selectedData.follow)){
			selectedData.follow = SnsConstants.flagFalse;
		} else {
			selectedData.follow = SnsConstants.flagTrue;
		}
		adapter.notifyDataSetChanged();

		// The entry is keyed by the target's identifier, which followCallback reads back from
		// result.userIdentifier to find the row and adapter.
		pendingFollows.put(selectedData.identifier, new FollowState(this, selectedData, adapter));

		ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(requireActivity(), followCallback);

		addAsyncTask(task);
		task.follow(identifier, SnsConstants.flagTrue.equals(selectedData.follow), selectedData.identifier);
	}

	private Callback<ResponsePostFollow> followCallback = new Callback<ResponsePostFollow>() {
		@Override
		public void onResult(ResponsePostFollow result) {
			if (result == null){
				return;
			}

			FollowState state = pendingFollows.get(result.userIdentifier);

			// On failure the early flip is undone and a message is shown: error code err.079
			// selects the blocked-operation message, and any other code selects the generic follow
			// error.
			if (!ApiBaseTask.isSuccess(result)){

				// フォローボタン切り替え
				if (SnsConstants.flagTrue.equals(state.friend.follow)){
					state.friend.follow = SnsConstants.flagFalse;
				} else {
					state.friend.follow = SnsConstants.flagTrue;
				}
				int resId = "err.079".equals(result.getSafeErrorCode()) ?
						/* ブロックされている場合 */
						R.string.msg_sns_block_operation_blocked :
						/* その他 */
						R.string.msg_sns_error_follow;
				LayoutUtil.setContentLayout(context, resId);
				state.adapter.notifyDataSetChanged();
			} else {

				// Only a successful follow, not an unfollow, sends the segment message built for
				// the target; every success runs action 8 and logs it with the target's id.
				if (SnsConstants.flagTrue.equals(state.friend.follow)){
					String message = ActivityLogger.getTargetSegment(context, state.friend.identifier, result.payload.getFollowUserType());
					sendIdsAction(state.friend.identifier, message);
				}

				runActionForCode(8);

				// フォローアクションログ
				LinkedHashMap<LogParam, String> ext = new LinkedHashMap<LogParam, String>();
				ext.put(LogParam.user_id, result.userIdentifier);
				sendActionLog(8, ext);
			}

			// Removing the entry lets the user tap this row again.
			pendingFollows.remove(result.userIdentifier);
		}
	};

	Map<String, FollowState> pendingFollows = new HashMap<String, FollowState>();

	/**
	 * Remembers which row and adapter a pending follow request belongs to, so the callback can
	 * revert or redraw the right list.
	 */
	public class FollowState {

		public ApiResponseSnsPostFindFriendsFriendsDto friend;
		public BaseAdapter adapter;

		public FollowState(FindFriendsIdSearchFragment fragment, ApiResponseSnsPostFindFriendsFriendsDto friend, BaseAdapter adapter){
			this.fragment = fragment;
			this.friend = friend;
			this.adapter = adapter;
		}
		
		final FindFriendsIdSearchFragment fragment;
	}

	/**
	 * Created along with the fragment and bound to the looper of the thread that constructs it; it
	 * is used only for the delayed keyboard runnable.
	 */
	private Handler handler = new Handler();

	/**
	 * Once the main layout exists, this fixes its maximum height to its current height, installs
	 * SoftKeyListener2, and focuses the search box when keyboardRequested is set and the box has
	 * been built.
	 */
	class KeyboardShowRunnable implements Runnable {
		
		final FindFriendsIdSearchFragment fragment;
		
		KeyboardShowRunnable(FindFriendsIdSearchFragment f) {
			fragment = f;
		}
		@Override
		public void run() {
			if (fragment.softKeyLayout != null){
				Logger.error(LOG_TAG, "postDelayed");
				SoftKeyListener listener = new SoftKeyListener2(this);

				fragment.softKeyLayout.setMaxHeight(fragment.softKeyLayout.getHeight());
				fragment.softKeyLayout.setListener(listener);

				if(fragment.keyboardRequested && fragment.searchEdit != null){
					fragment.searchEdit.requestFocus();
				}
			}
		}
	}

	/**
	 * A single instance, so onPause can cancel it with removeCallbacks.
	 */
	private Runnable showKeyboardRunnable = new KeyboardShowRunnable(this);

}
