/*
 * Shows the official and celebrity posts list in three sections, grid, special and ranking, and
 * routes taps in its rows. onInitView builds an OfficialPostAdapter over the three lists the
 * fragment owns, so addPosts and clearPosts change what the adapter shows once
 * notifyDataSetChanged runs. createContentView shows cached posts first if the lists are empty,
 * and otherwise requests fresh ones through loadPosts. Results arrive in OfficialPostsCallback,
 * and postsTask allows at most one request in flight. onResume reloads when the signed-in user id
 * has changed since the last check.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsOfficialPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsPostDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.OfficialPostAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ShopBadgeUtil;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class OfficialPostsFragment extends PullToRefreshListFragment {

	/**
	 * Non-null while a request is running. It is set in loadPosts and nulled by
	 * OfficialPostsCallback's finally block.
	 */
	ApiBaseTask<ApiRequestSnsOfficialPostDto, ApiResponseSnsOfficialPostsDto> postsTask;

	/**
	 * These three lists are shared with the adapter and are filled only by addPosts and emptied by
	 * clearPosts. They must be changed on the UI thread before notifyDataSetChanged.
	 */
	private List<ApiResponseSnsOfficialPostsPostDto> gridPosts = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();
	private List<ApiResponseSnsOfficialPostsPostDto> specialPosts = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();
	private List<ApiResponseSnsOfficialPostsPostDto> rankingPosts = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();

	OfficialPostAdapter adapter;

	/**
	 * User id seen at the last onResume, used to detect an account switch.
	 */
	private String lastUserId;

	private Callback<ApiResponseSnsOfficialPostsDto> responseCallback = new OfficialPostsCallback(this);

	/**
	 * Appends posts without clearing first. Callers that replace content call clearPosts before
	 * this, as OfficialPostsCallback does. Each post's account is cached in CameranApp unless it
	 * belongs to the current user.
	 */
	void addPosts(ApiResponseSnsOfficialPostsDto result) {
		if (result.gridCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto post : result.gridCelebrityDto) {
				if (!post.user.identifier.equals(getUserId())) {
					CameranApp.cacheAccount(post.user);
				}
				gridPosts.add(post);
			}
		}

		if (result.specialCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto post : result.specialCelebrityDto) {
				if (!post.user.identifier.equals(getUserId())) {
					CameranApp.cacheAccount(post.user);
				}
				specialPosts.add(post);
			}
		}

		if (result.rankingCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto post : result.rankingCelebrityDto) {
				if (!post.user.identifier.equals(getUserId())) {
					CameranApp.cacheAccount(post.user);
				}
				rankingPosts.add(post);
			}
		}

	}

	/**
	 * Pushes the timeline for the subscription shop user whenever UserInfoManager has a non-empty
	 * id for it. It is called on every onResume, and it does nothing when the activity is gone or
	 * the id is empty.
	 */
	private void onLoginSuccess() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			String userId = UserInfoManager.getInstance(activity).getRiddSubscriptionShopUserIdentifier();
			if (!TextUtils.isEmpty(userId)) {
				Fragment fragment = TimelineFragment.newInstance(1, userId, userId, 1);
				pushFragment(fragment);
			}
		}
	}

	/**
	 * 未読の人気アラートがあればダイアログで一度だけ表示する
	 */
	private void showPopularAlert() {
		try {
			FragmentActivity activity = requireActivity();
			
			ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertPopularDto alert = AlertManager.getPopularAlert(activity);
			// A dialog is shown only when AlertManager returns an alert and FeatureFlags reports a
			// non-production build.
			if (alert != null && !FeatureFlags.isProductionBuild()) {
				UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);
				if (!userInfoManager.isPopularAlertRead(alert.alertId)) {
					// The first two messages go in as the dialog's text, and the third is turned
					// into a file URI for the dialog image.
					String[] messages = AlertManager.getAlertMessages(activity, alert);
					Bundle args = CameranDialogFragment.createMessageArgs(1,
							messages[0],
							messages[1],
							"file:///" + messages[2],
							getString(R.string.label_ok), alert.imageWidth, alert.imageHeight);
					CameranDialogFragment.show(requireFragmentManager(), args);
					// The alert is marked read only after the dialog is shown, so each alertId is
					// displayed once. If show throws, the alert stays unread and is tried again on
					// a later resume.
					userInfoManager.setPopularAlertRead(alert.alertId, true);
				}
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	final void loadPosts() {
		// Skips when a request is already running or the fragment is detached. This also makes the
		// 2-second delayed reload harmless after the fragment goes away.
		if (postsTask != null || isDetached()) {
			return;
		}
		try {
			ApiRequestSnsOfficialPostDto param = new ApiRequestSnsOfficialPostDto();
			param.token = getAccountId();
			// Always requests the first page. OfficialPostsTask falls back to cached data only for
			// page 0.
			param.page = 0;
			postsTask = new OfficialPostsTask(this, requireActivity(), responseCallback);
			// The token check is enabled only for a registered user.
			postsTask.setExecTokenCheck(UserInfoManager.isActivityUserRegistered(this));
			postsTask.start(param);
			addAsyncTask(postsTask);
			// フッタをロード表示にする
			adapter.showLoading();
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * Empties all three sections. The adapter still holds these same list objects, so it shows
	 * nothing after its next notify.
	 */
	final void clearPosts() {
		gridPosts.clear();
		specialPosts.clear();
		rankingPosts.clear();
	}

	/* ================================================== *
	 * Fragment handling.
	 * ================================================== */

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sns_list_pull_to_refresh_fragment_layout, container, false);
		findListView(view);
		listView.setOnScrollListener(new OfficialPostsScrollListener(this));
		listView.setScrollingCacheEnabled(false);
		// 表示POST情報なしの場合のみ、フッターを復活させる
		if (gridPosts.size() == 0 && specialPosts.size() == 0 && rankingPosts.size() == 0) {
			listView.removeFooterView(adapter.getHeaderView());
			listView.addFooterView(adapter.getHeaderView(), null, false);
		}
		// adapter is used throughout this method, so onInitView must have run before
		// createContentView.
		listView.setAdapter(adapter);

		Activity parent = getParentOrNull();
		if (parent != null && parent instanceof SnsHomeActivity) {
			SnsHomeActivity homeActivity = (SnsHomeActivity) parent;
			homeActivity.updatePopularBadge();
		}

		// Lists that are already filled are reused without any request. Otherwise cached posts are
		// shown at once, or a network load starts when no cache exists.
		if (gridPosts.size() == 0 && specialPosts.size() == 0 && rankingPosts.size() == 0) {
			ApiResponseSnsOfficialPostsDto cacheResult = CameranApiClient.getCachedOfficialPosts(getAppContext());
			if (cacheResult == null) {
				// キャッシュがなければWEB APIへアクセス
				loadPosts();
			} else {
				// キャッシュがあれば、POST情報を表示、プログレスを消す
				addPosts(cacheResult);
				adapter.hideFooter();
				adapter.notifyDataSetChanged();
				// キャッシュ表示の場合にもWEB APIへアクセスー＞POST情報をリロード
				Handler handler = new Handler();
				// Fresh posts are requested 2000 ms after the cached ones are drawn. The Handler
				// posts to the looper of the thread running this method, and loadPosts skips the
				// call if a request has started meanwhile.
				handler.postDelayed(new LoadPostsRunnable(this), 2000);
			}
		}

		return view;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		FragmentActivity activity = requireActivity();

		// Captures the user id now so that onResume can detect a later account change.
		lastUserId = UserInfoManager.getInstance(activity.getApplicationContext()).getUniqueId();
		adapter = new OfficialPostAdapter(activity, gridPosts, specialPosts, rankingPosts, this);
	}

	@Override
	protected void onViewReady(View view) throws CoreException {
		Bundle args = null;
		// Dispatches taps by view id. The three profile-related ids share one branch that opens
		// the user's timeline from the account stored in the view's plain tag.
		switch (view.getId()) {
		case R.id.user_status_icon_imageview:// ユーザーアイコン・ユーザー名・カバーは共通
		case R.id.sns_official_row_username_textview:
		case R.id.user_status_row_header_cover_textview:
			ApiResponseSnsAccountsAccountDto user = (ApiResponseSnsAccountsAccountDto) view.getTag();
			if (user != null) {
				LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<LogParam, String>();
				logParams.put(LogParam.user_id, user.identifier);
				EventTracker.trackEventWithOptions(getActivity(),
						1950, logParams);
				// timelineへ遷移
				Fragment fragment = new TimelineFragment();
				args = new Bundle();
				args.putInt("dto_type", 1);
				args.putString("id", user.identifier);
				fragment.setArguments(args);
				pushFragment(fragment);
			}
			break;
		case R.id.user_status_follow_state_view:

			// A signed-out user cannot follow directly, so the sign-in page is opened.
			// FollowAfterSignInListener finishes the follow using this same view's tags
			// afterwards.
			if (!UserInfoManager.isActivityUserRegistered(this)) {
				adapter.notifyDataSetChanged();
				// A logged-out user is sent to the SNS page first; the follow is completed in
				// FollowAfterSignInListener once that flow returns.
				openSnsPage("100", "6", new FollowAfterSignInListener(this, view));
			} else {
				ApiResponseSnsOfficialPostsPostDto data = (ApiResponseSnsOfficialPostsPostDto) view
						.getTag(R.id.official_user_data);
				// The list_number tag is zero-based, and the log uses a one-based position. For
				// example, a tag of 0 is logged as list_number "1".
				int position = (Integer) view.getTag(R.id.list_number) + 1;

				//フォローログ送信
				LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<LogParam, String>();
				// Pending log params are set before toggleFollow so that the follow request can
				// carry the user id.
				logParams.put(LogParam.user_id, data.user.identifier);
				((BaseSnsActivity) requireActivity()).setPendingLogParams(logParams);
				((BaseSnsActivity) requireActivity()).toggleFollow(data.user, adapter);

				// A new map is built for the tap event, because the first map was handed to the
				// activity as pending params.
				logParams = new LinkedHashMap<LogParam, String>();
				logParams.put(LogParam.user_id, data.user.identifier);
				logParams.put(LogParam.list_number, String.valueOf(position));
				EventTracker.trackEventWithOptions(getActivity(),
						1910, logParams);
			}
			break;
		case R.id.sns_footer_more_refresh_row_refresh_imageview:
			this.refresh();
			break;
		case R.id.sns_official_base_layout:
			// Rows open the timeline only when checkNetwork passes, and only when the row's
			// official_user_data tag holds an account.
			if (checkNetwork(getAppContext())) {
				//ログ送信
				ApiResponseSnsAccountsAccountDto ownerUser = (ApiResponseSnsAccountsAccountDto) view
						.getTag(R.id.official_user_data);
				if (ownerUser != null) {
					LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<LogParam, String>();
					logParams.put(LogParam.user_id, ownerUser.identifier);
					EventTracker.trackEventWithOptions(getActivity(),
							1950, logParams);

					// タイムページへ遷移
					String userId = ownerUser.identifier;
					// The owner id is passed only when ActivityLogger reports that account as
					// tracked, and null otherwise.
					String ownerId = ActivityLogger.isTracked(getAppContext(), ownerUser.identifier) ? (ownerUser.identifier)
							: null;
					Fragment fragment = TimelineFragment
							.newInstance(1, userId, ownerId, 0);
					pushFragment(fragment);
				}
			}
			break;

		}

	}

	@Override
	public void loadData(boolean isFooter) {
		// The isFooter flag is ignored, and every reload fetches page 0 through loadPosts.
		this.loadPosts();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventTracker.trackEventWithOptions(getActivity(), 170050, null);
		// 人気アラートを表示する
		this.showPopularAlert();
		// The adapter is refreshed on each resume with the current shop badge and identifier, so
		// rows reflect changes made on other screens.
		adapter.setShopBadge(ShopBadgeUtil.getShopBadge(getAppContext()));
		adapter.reloadIdentifier();
		adapter.notifyDataSetChanged();

		String identifier = UserInfoManager.getInstance(getAppContext()).getUniqueId();
		// A reload happens only for a non-null id that differs from the stored one. A null id
		// never reloads, but it is still stored, so the next non-null id counts as a change and
		// triggers a reload.
		if (identifier != null && !identifier.equals(lastUserId)) {
			// ヘッダプログレスを非表示にする
			this.hideHeaderProgress();
			// リロードする
			loadData(false);
		}

		lastUserId = identifier;
		this.onLoginSuccess();
	}
}
