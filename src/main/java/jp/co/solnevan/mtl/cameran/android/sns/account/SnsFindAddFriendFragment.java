/*
 * Builds the find-friends screen: a list whose header holds a menu of ways to find friends above a
 * suggestion title, with suggested users as the adapter rows. onInitView creates the adapter with
 * follow and click handlers. Each onResume rebuilds the header through setUpList, clears old
 * suggestions and starts a suggestion request. The request runs as a SnsSuggestionTask, and while
 * suggestionTask holds it no second request starts; SuggestionsCallback fills the list and the
 * adapter, updates the title and clears the reference. Menu taps reach onOptionSelected with the
 * string tag of the tapped cell, log a tracking event and push the matching fragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsSuggestionAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;

/**
 * 友達を検索（ホーム）画面
 *
 *
 */
@SuppressLint("InflateParams")
public class SnsFindAddFriendFragment extends CommonFragment implements
		OnOptionSelectedListener {

	private static final String TAG = SnsFindAddFriendFragment.class
			.getSimpleName();

	private LinearLayout headerLayout;
	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Package-visible so that SuggestionsCallback can add rows. It is created in onInitView, which
	 * must have run before setUpList or clearSuggestions use it.
	 */
	SnsSuggestionAdapter adapter;
	/**
	 * SuggestionsCallback replaces this with the response list. It is null until then, and
	 * getSuggestions turns null into an empty list.
	 */
	List<ApiResponseSnsSuggestionPostsDto> suggestions;

	/**
	 * Non-null while a suggestion request is running; loadSuggestions starts nothing while it is
	 * set, and the callback resets it.
	 */
	ApiBaseTask<ApiRequestSnsSuggestionDto, ApiResponseSnsSuggestionDto> suggestionTask;
	/**
	 * Title above the suggested users, set by setUpList; onLoginSuccess shows it only when
	 * suggestions exist.
	 */
	private View suggestionTitleView;

	/**
	 * One callback instance, passed to every suggestion task this fragment starts.
	 */
	private Callback<ApiResponseSnsSuggestionDto> callback = new SuggestionsCallback(
			this);

	/**
	 * セルを作る
	 *
	 * @param inflater
	 * @param iconResInt
	 * @param titleResInt
	 * @param code
	 * @param presentShown
	 *            プレゼントを表示するかどうか
	 * @param buttonEnabled
	 *            ボタンを押せるかどうか
	 * @param accountStr
	 *            アカウントの表示文字列
	 * @return
	 */
	private View createCell(LayoutInflater inflater, int iconResInt,
			int titleResInt, String code, boolean presentShown,
			boolean buttonEnabled, String accountStr) {
		// Inflates one menu cell with no parent. The code string stored as the view tag is the
		// value onOptionSelected later switches on.
		View viewGroup = inflater.inflate(
				R.layout.sns_find_add_friend_table_view_cell, null);

		// アイコン
		ImageView iconImageView = (ImageView) viewGroup
				.findViewById(R.id.sns_find_add_friend_table_view_cell_icon_imageview);
		iconImageView.setImageResource(iconResInt);

		// テキスト
		TextView titleTextView = (TextView) viewGroup
				.findViewById(R.id.title);
		titleTextView.setText(getStringSafe(titleResInt));
		viewGroup.setTag(code);

		// プレゼントイメージの表示
		int presentShownInt = (presentShown ? View.VISIBLE : View.GONE);
		if (!UserInfoManager.isActivityUserRegistered(this)) {
			presentShownInt = View.GONE;
		}
		TextView accountTextView = (TextView) viewGroup
				.findViewById(R.id.sns_find_add_friend_table_view_cell_present_textview);
		accountTextView.setText(accountStr);
		viewGroup
				.findViewById(
						R.id.sns_find_add_friend_table_view_cell_present_textview)
				.setVisibility(presentShownInt);
		viewGroup
				.findViewById(
						R.id.sns_find_add_friend_table_view_cell_present_imageview)
				.setVisibility(presentShownInt);

		if (presentShownInt == View.VISIBLE) {
			// With the badge visible, the title width is set to 95 dp converted to pixels; if the
			// conversion throws, the error is logged and the title keeps its layout width.
			RelativeLayout.LayoutParams lp;
			lp = (RelativeLayout.LayoutParams) viewGroup.findViewById(R.id.title)
					.getLayoutParams();
			try {
				lp.width = DisplayUtils
						.dpToPx(requireActivity(), 95);
				viewGroup.findViewById(R.id.title)
						.setLayoutParams(lp);
			} catch (CoreException e) {
				Logger.error(e);
			}
		}

		// ボタンの制御
		viewGroup.setEnabled(buttonEnabled);
		// A disabled cell hides its arrow with INVISIBLE rather than GONE, so the arrow still
		// takes up its layout space.
		int visible = buttonEnabled == false ? View.INVISIBLE : View.VISIBLE;
		viewGroup.findViewById(R.id.sns_find_add_friend_table_view_cell_arrow)
				.setVisibility(visible);

		return viewGroup;
	}

	/**
	 * セルリストを作って返す
	 *
	 * @return
	 * @throws CoreException
	 */
	private MenuTableView buildCellList(LayoutInflater inflater)
			throws CoreException {
		// Cells come in a fixed order: Facebook, Twitter, then contacts and QR code (each only for
		// registered users who meet its condition), then id search. For example, an unregistered
		// user sees three cells.
		Context context = requireActivity().getApplicationContext();

		IncentiveManager incentiveManager = new IncentiveManager(context);
		// Each flag picks the 02 or the 01 variant of its service's icon.
		boolean fb_bool = incentiveManager.isAuthorized(4);
		boolean tw_bool = incentiveManager.isAuthorized(5);
		boolean con_bool = incentiveManager.isAuthorized(6);

		boolean isUnregistered = !UserInfoManager.isActivityUserRegistered(this);

		// For unregistered users the Facebook and Twitter icon flags come from the stored session
		// and credentials, not from the incentive state.
		if (isUnregistered) {
			fb_bool = SessionStore.getInstance(context).isExpired();
			tw_bool = UserStore.getInstance(context).hasCredentials();
		}

		ArrayList<View> myViews = new ArrayList<View>();

		// フェイスブック
		myViews.add(createCell(inflater,
				(fb_bool ? R.drawable.info_icon_fb02 : R.drawable.info_icon_fb01),
				R.string.label_sns_find_add_friend_facebook,
				"facebook", false, true, null));

		// ツイッター
		myViews.add(createCell(inflater,
				(tw_bool ? R.drawable.info_icon_tw02 : R.drawable.info_icon_tw01),
				R.string.label_sns_find_add_friend_twitter,
				"twitter", false, true, null));

		// 連絡帳
		if (UserInfoManager.getInstance(context)
				.isAllowNumberCertification()
				&& !isUnregistered) {
			myViews.add(createCell(
					inflater,
					(con_bool ? R.drawable.info_icon_book02 : R.drawable.info_icon_book01),
					R.string.label_sns_find_add_friend_contact_notebook,
					"contact_notebook", false, true, null));
		}

		// QRコード
		if (UserInfoManager.getInstance(context)
				.hasBackCamera() &&
				!isUnregistered) {
			myViews.add(createCell(inflater, R.drawable.info_icon_qr,
					R.string.label_sns_find_add_friend_qr_code,
					"qr_code", false, true, null));
		}

		// ID検索
		myViews.add(createCell(inflater, R.drawable.info_icon_id,
				R.string.label_sns_findby_name_title,
				"search_id", false, true, null));

		// Wraps the cells in a menu that reports selections to this fragment's onOptionSelected.
		MenuTableView ret = new MenuTableView(context,
				myViews, this, 10,
				0L);
		ret.setPadding(10, 10, 10, 10);
		return ret;
	}

	// 次の画面
	private void showFragment(Fragment fragment, Bundle bundle,
			int snHomeSnsPushType) {
		// A null bundle skips setArguments; the QR code and id search screens are opened this way.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		pushFragmentForResult(fragment, snHomeSnsPushType);
	}

	// おすすめを出すかを確認
	final void onLoginSuccess() {
		// Does nothing before setUpList has created the title view. getSuggestions never returns
		// null, so the size check also works before any response arrives.
		if (suggestionTitleView != null) {
			suggestionTitleView.setVisibility(getSuggestions().size() > 0 ?
					View.VISIBLE : View.GONE);
		}
	}

	private void clearSuggestions() {
		// Releases each cached account, then empties the adapter and the list. The release pairs
		// with the cacheAccount call in SuggestionsCallback.
		if (suggestions != null) {
			for (ApiResponseSnsSuggestionPostsDto suggestionDto : suggestions) {
				CameranApp.releaseAccount(suggestionDto);
			}
		}
		adapter.clear();
		getSuggestions().clear();
	}

	// Facebook表
	private void showFacebookFriends() {
		Bundle bundle = new Bundle();
		// The tag tells the shared SnsFindFriendsFragment which list to show: 1 here, 2 for
		// Twitter and 3 for contacts.
		bundle.putInt("tag", 1);
		showFragment(new SnsFindFriendsFragment(), bundle, 1);
	}

	// おすすめユーザーの表示
	private void loadSuggestions(boolean showProgress) {
		// 取得中のタスクがなければ実行
		if (suggestionTask == null) {

			// Runs only when no task is pending, so repeated calls, such as one from each
			// onResume, run at most one request at a time.
			try {
				if (showProgress) {
					hideHeaderProgress();
				}

				ApiRequestSnsSuggestionDto requestDto = new ApiRequestSnsSuggestionDto();
				requestDto.token = getAccountId();
				// Always asks for the first page.
				requestDto.page = 0;
				// ソーシャルログインの場合
				boolean isSocialAccount = false;
				// Unregistered users send their stored Twitter and Facebook credentials plus the
				// OS version, and the task is set not to use the token. Registered users rely on
				// the token.
				if (!UserInfoManager.isActivityUserRegistered(this)) {
					isSocialAccount = true;

					// Twitter
					UserStore userStore = UserStore.getInstance(requireActivity());
					requestDto.twitterId = userStore.getUserId();
					requestDto.twitterToken = userStore.getToken();
					requestDto.twitterTokenSecret = userStore.getSecret();

					// Facebook
					SessionStore sessionStore = SessionStore.getInstance(requireActivity());
					requestDto.facebookId = sessionStore.getSessionId();
					requestDto.facebookToken = sessionStore.getSession();

					requestDto.deviceOS = DeviceUtil.getOsVersionString();
				}

				// The task is kept both in suggestionTask and through addAsyncTask on the base
				// fragment.
				suggestionTask = new SnsSuggestionTask(this, requireActivity(), callback);
				suggestionTask.setUseToken(isSocialAccount ? false : true);
				suggestionTask.executeTask(requestDto);

				addAsyncTask(suggestionTask);
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				if (showProgress) {
					dismissProgress();
				}
			}
		}
	}

	// Twitter表
	private void showTwitterFriends() {
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 2);
		showFragment(new SnsFindFriendsFragment(), bundle, 1);
	}

	// 連絡帳からのユーザー検索
	private void showContactFriends() {
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 3);
		showFragment(new SnsFindFriendsFragment(), bundle, 1);
	}

	/**
	 * @return the suggestions
	 */
	final List<ApiResponseSnsSuggestionPostsDto> getSuggestions() {
		// Creates an empty list on first use so callers never get null; the callback may later
		// replace it with the response list.
		if (suggestions == null) {
			suggestions = new ArrayList<ApiResponseSnsSuggestionPostsDto>();
		}
		return suggestions;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateViewExec");

		// Kept for setUpList, which falls back to the activity's inflater if this is null.
		this.inflater = inflater;

		rootView = this.inflater.inflate(
				R.layout.sns_find_add_friend_fragment_layout, container, false);

		return rootView;
	}

	/**
	 * Rebuilds the header on every call: the previous header is removed first so the list never
	 * holds two, then a new one gets the menu and the suggestion title.
	 */
	public void setUpList() {
		try {
			// Does nothing until createContentView has produced the root view.
			if (rootView != null) {

				rootView.findViewById(
						R.id.sns_find_add_friend_fragment_layout_back_button)
						.setOnClickListener(this);

				ListView listView = (ListView) ViewUtils
						.findChildViewOrThrow(rootView, R.id.listView);

				if (headerLayout != null) {
					listView.removeHeaderView(headerLayout);
				}
				headerLayout = new LinearLayout(requireActivity());
				headerLayout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				headerLayout.setOrientation(LinearLayout.VERTICAL);
				ViewUtils.getVisibleRect(headerLayout);

				// セルを生成
				if (inflater == null) {
					inflater = LayoutInflater.from(requireActivity());
				}
				headerLayout.addView(buildCellList(inflater));

				// おすすめユーザー
				LinearLayout suggestionLayout = (LinearLayout) inflater
						.inflate(
								R.layout.sns_find_add_friend_listview_header,
								null);
				suggestionTitleView = ViewUtils
						.findChildViewOrThrow(suggestionLayout,
								R.id.sns_find_add_friend_fragment_suggestion_title);
				headerLayout.addView(suggestionLayout);

				// The adapter is detached before addHeaderView and set again afterwards, because
				// older ListView versions reject headers added after setAdapter.
				listView.setAdapter(null);
				listView.addHeaderView(headerLayout);
				listView.setAdapter(adapter);

				// With the list just cleared, onLoginSuccess sets the title to GONE until the
				// callback adds suggestions; the new request then runs with no progress UI.
				clearSuggestions();
				onLoginSuccess();
				loadSuggestions(false);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		// The adapter gets the follow handler in its constructor and the handler gets the adapter
		// afterwards, so setAdapter has to come after the adapter is created.
		SuggestionClickHandler suggestionClickHandler = new SuggestionClickHandler(
				this);
		SuggestionFollowHandler followHandler = new SuggestionFollowHandler(
				this, requireActivity(), this);
		adapter = new SnsSuggestionAdapter(requireActivity(), this, 0, false,
				followHandler, suggestionClickHandler);
		followHandler.setAdapter(adapter);

	}

	@Override
	protected void onViewReady(View v) {
		// Only the back button registered in setUpList is handled; clicks from other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.sns_find_add_friend_fragment_layout_back_button:
			showErrorAndClose();
			break;
		}
	}

	@Override
	public void onOptionSelected(ViewGroup parent, View view, int position, long id) {
		// タグを取得に行く。タグが存在しない場合には何もしない
		Object tag = view.getTag();
		if (tag == null) {
			return;
		}

		// タグによる分岐
		if (tag instanceof String == false) {
			return;
		}

		switch ((String) tag) {
		// Navigation happens before the tracking try block, so a swallowed CoreException there
		// does not stop the screen change.
		case "facebook":
			showFacebookFriends();
			try {
				FacebookManager manager = new FacebookManager(requireActivity());
				LinkedHashMap<LogParam, String> paramMap = new LinkedHashMap<LogParam, String>();
				if (manager.isLoggedIn()) {
					paramMap.put(LogParam.comp_flg, "1");
				} else {
					paramMap.put(LogParam.comp_flg, "0");
				}
				EventTracker.trackEventWithOptions(getActivity(),
						2780
						, paramMap);
			} catch (CoreException e) {
			}
			break;
		case "twitter":
			showTwitterFriends();
			try {
				TwitterManager manager = new TwitterManager(requireActivity());
				LinkedHashMap<LogParam, String> paramMap = new LinkedHashMap<LogParam, String>();
				if (manager.isAuthorized()) {
					paramMap.put(LogParam.comp_flg, "1");
				} else {
					paramMap.put(LogParam.comp_flg, "0");
				}
				EventTracker.trackEventWithOptions(getActivity(),
						2790
						, paramMap);
			} catch (CoreException e) {
			}
			break;
		case "contact_notebook":
			// Unlike Facebook and Twitter, navigation here comes last inside the try, so a
			// CoreException from the incentive check also skips showContactFriends, with nothing
			// logged.
			try {
				IncentiveManager incentiveManager = new IncentiveManager(requireActivity().getApplicationContext());
				boolean isDone = incentiveManager.isFilterReady(6);
				LinkedHashMap<LogParam, String> paramMap = new LinkedHashMap<LogParam, String>();
				if (isDone) {
					paramMap.put(LogParam.comp_flg, "1");
				} else {
					paramMap.put(LogParam.comp_flg, "0");
				}
				EventTracker.trackEventWithOptions(getActivity(),
						2800
						, paramMap);
				showContactFriends();
			} catch (CoreException e) {
			}
			break;
		case "qr_code":
			// QR code and id search log an event without parameters and open their screens
			// directly.
			EventTracker.trackEventWithOptions(
					getActivity(),
					2890,
					null);
			showFragment(new ShowQrCodeFragment(), null, 1);
			break;
		case "search_id":
			EventTracker.trackEventWithOptions(getActivity(),
					2920, null);
			showFragment(new FindFriendsIdSearchFragment(), null, 1);
			break;
		}

	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");

		// Logs a tracking event and releases the cached suggestion accounts before the base class
		// teardown.
		EventTracker.trackEventWithOptions(
				getActivity(),
				2770,
				null);

		clearSuggestions();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Each resume rebuilds the header and reloads suggestions through setUpList; logged-in
			// users may then get the review dialog. A CoreException skips the remaining steps and
			// is logged.
			showTabBar();

			setUpList();

			if (UserInfoManager.getInstance(
					requireActivity().getApplicationContext()).isLoggedIn()) {
				ReviewDialog.showDialogIfNeeded(requireFragmentManager(), requireActivity(), true);
			}

		} catch (CoreException e) {
			Logger.error(e);
		}
	}

}
