/*
 * Hosts the SNS timeline tab: on create it adds a home TimelineFragment to the shared container
 * and covers it with a signup fragment when the user is not logged in, and on resume it routes
 * pending share or mail links. A stored shop user identifier takes priority on resume: the back
 * stack is emptied and that shop's timeline is shown instead. Share URLs open a post's comments, a
 * user timeline or a like list, and a mail link requests user status with a callback that is
 * handed the email registration task and its parameters. clearBackStack rebuilds the home or
 * signup screen, and back handling is adjusted for unregistered users and non-interactive mode.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.WelcomeResultListener;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsCommentFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsSignupFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsUserListFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.TimelineFragment;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddUserStatusTask;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;

public class TimeLineFragmentActivity extends BaseSnsActivity
		implements WelcomeResultListener {

	private final String logTag = TimeLineFragmentActivity.class.getSimpleName();

	/**
	 * Recreated by onCreate and by clearBackStack for registered users; onBackKey, onDestroy and
	 * refreshHome act on the latest instance.
	 */
	private TimelineFragment homeFragment;
	/**
	 * Result of the last handlePendingShare: true when the share router or the mail link handler
	 * took the URI.
	 */
	private boolean uriHandled;
	ApiResponseRIDDUserStatusDto riddUserStatus;

	/**
	 * シェアURLのルーティング
	 */
	private boolean routeShareUri(final Uri uri) throws CoreException {
		// 共有URLチェック rule=post->投稿 comment->コメント user->ユーザ likelist->いいね一覧
		if ("share.example".equals(uri.getHost())) {
			final List<String> paths = uri.getPathSegments();
			// Needs at least two path segments: for path /likelist/abc the rule is likelist and
			// the key abc, while a path of just /post falls through to return false so
			// handleMailLink can try it.
			if (paths.size() >= 2) {
				final String rule = paths.get(0);
				final String key = paths.get(1);

				// Both rules open the comment screen for the post without showing the keyboard;
				// replaceFragment puts it on the back stack above the timeline.
				switch (rule) {
				case "post":
				case "comment":
					final Bundle bundle = new Bundle();
					bundle.putString(SnsCommentFragment.ARG_POST_ID, key);
					bundle.putBoolean(SnsCommentFragment.ARG_DISPLAY_KEYBOARD_FLAG, false);
					bundle.putInt(SnsCommentFragment.ARG_FROM_SRC, 9);
					final CommonFragment fragment = new SnsCommentFragment();
					fragment.setArguments(bundle);
					replaceFragment(fragment);
					return true;

				case "user":
					final Bundle userBundle = new Bundle();
					userBundle.putInt("dto_type", 1);
					userBundle.putString("id", key);
					userBundle.putString("url_from_share", uri.toString());
					// Tracked users get extra arguments for the top tab; others receive only type,
					// id and source URL.
					if (ActivityLogger.isTracked(getApplicationContext(), key)) {
						// ARGS for select top tab screen.
						userBundle.putString("SHOP_USER_IDENTIFIER", key);
						userBundle.putInt("BUNDLE_SELECTED_TAB", 0);
					}
					final CommonFragment userFragment = new TimelineFragment();
					userFragment.setArguments(userBundle);
					replaceFragment(userFragment);
					return true;

				case "likelist":
					final Bundle listBundle = new Bundle();
					listBundle.putInt("list_mode", 2);
					listBundle.putString("id", key);
					final CommonFragment listFragment = new SnsUserListFragment();
					listFragment.setArguments(listBundle);
					replaceFragment(listFragment);
					return true;

				default:
					break;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true only when a request was started: host maillink, a stored unique id equal to the
	 * link's userIdentifier and an available network. A missing id or another user's link shows a
	 * toast and returns false; with no network false is returned silently.
	 */
	private boolean handleMailLink(final Uri uri) {
		boolean handled = false;
		if ("maillink".equals(uri.getHost())) {
			final RIDDEmailDto dto = new RIDDEmailDto(uri);
			final String myUniqueId = UserInfoManager.getInstance(getApplicationContext())
					.getUniqueIdOrNull();

			if (TextUtils.isEmpty(myUniqueId)) {
				// 異常データ
				ToastUtils.showToast(getApplicationContext(),
						getString(R.string.msg_err_regist_mail_when_rom));
			} else if (!myUniqueId.equals(dto.userIdentifier)) {
				// ディープリンク先のID違い
				ToastUtils.showToast(getApplicationContext(),
						getString(R.string.msg_different_user_mail));
			} else if (ApplicationUtil
					.isNetworkAvailable(getApplicationContext())) {
				showProgress();
				final ApiRequestRIDDGetEmailDto param = new ApiRequestRIDDGetEmailDto();
				param.token = getAccountUserId();
				param.emailToken = dto.token;

				// メール登録
				final RiddEmailTask emailTask = new RiddEmailTask(this,
						getApplicationContext(), new RiddEmailCallback(this,
								dto));
				// ステータス取得
				final RiddUserStatusTask statusTask = new RiddUserStatusTask(
						getApplicationContext(), new RiddUserStatusCallback(
								this, dto, emailTask, param));
				// Only the status request starts here; emailTask and param go to the status
				// callback instead of being run directly.
				statusTask.requestUserStatus(getAccountUserId());

				handled = true;
			}

		}
		return handled;
	}

	/**
	 * The stored URL is cleared before routing, so each pending link is consumed by one call
	 * whether or not a handler accepts it or routing throws.
	 */
	public void handlePendingShare() {
		final UserInfoManager userInfo = UserInfoManager
				.getInstance(this);
		try {
			final String shareUrlOrNull = userInfo
					.getUrlschemeData();
			userInfo.setUrlschemeData(null);
			if (!TextUtils.isEmpty(shareUrlOrNull)) {
				final Uri uri = Uri.parse(shareUrlOrNull);
				uriHandled = routeShareUri(uri);
				if (!uriHandled) {
					uriHandled = handleMailLink(uri);
				}
			}
		} catch (final CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * Pops entries one at a time until the stack is empty, then either pushes signup for
	 * unregistered users, which adds a back stack entry, or puts a fresh home TimelineFragment in
	 * the container with no entry, allowing state loss.
	 */
	@Override
	protected void clearBackStack() throws CoreException {
		Logger.debug("clearStackExec");

		final FragmentManager fm = getFragmentManagerSafe();
		while (fm.getBackStackEntryCount() != 0) {
			popBackStackSafely();
		}
		if (!UserInfoManager.isUserRegistered(getApplicationContext())) {
			final SnsSignupFragment signupFragment = new SnsSignupFragment();
			replaceFragment(signupFragment);
		} else {
			final FragmentTransaction transaction = getFragmentManagerSafe()
					.beginTransaction();
			homeFragment = new TimelineFragment();
			final Bundle args = new Bundle();
			args.putBoolean("home", true);
			homeFragment.setArguments(args);
			transaction.replace(R.id.fragment_layout, homeFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * RESULT_OK refreshes the home timeline; any other result sends the parent SnsHomeActivity
	 * back to its camera tab.
	 */
	@Override
	public void onResultWelcome(final int resultCode) {
		Logger.debug("onResultWelcome resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			refreshHome();
		} else {
			((SnsHomeActivity) getParent()).resetToCameraTab();
		}
	}

	/**
	 * Returns false, leaving back to default handling, when an unregistered user is on a single
	 * entry such as the signup screen pushed by onCreate or clearBackStack. In non-interactive
	 * mode back only dismisses the home guide; otherwise, or when the manager is null, the base
	 * rules apply.
	 */
	@Override
	public boolean onBackKey(final KeyEvent event) {
		try {
			if (!UserInfoManager.isUserRegistered(getApplicationContext())
					&& getFragmentManagerSafe().getBackStackEntryCount() == 1) {
				return false;
			} else if (!interactive) {
				homeFragment.dismissGuide();
				return true;
			}
		} catch (final CoreException e) {
			Logger.error(e);
		}
		return super.onBackKey(event);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(logTag, "onActivityResult requestCode=%d resultCode=%d data=%s",
				requestCode, resultCode, data);

		// The base call has already forwarded the result to currentFragment; request code 104 with
		// a now-registered user selects the parent's first tab.
		if (requestCode == 104
				&& UserInfoManager.isUserRegistered(getApplicationContext())) {
			showFirstTab();

		}
	}

	/**
	 * The home fragment is added with no back stack entry, so it sits under everything pushed
	 * later. A share URL stored at this point is passed to it as url_from_share but is cleared
	 * only later, by handlePendingShare on resume.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			Logger.debug("onCreate");
			super.onCreate(savedInstanceState);

			final UserInfoManager userInfo = UserInfoManager
					.getInstance(this);
			userInfo.setKeySnsOpenScreenStartedFirst(false);

			final Bundle args = new Bundle();
			args.putBoolean("home", true);

			final String urlFromShare = userInfo
					.getUrlschemeData();
			if (urlFromShare != null) {
				args.putString("url_from_share", urlFromShare);
			}

			homeFragment = new TimelineFragment();
			homeFragment.setArguments(args);
			getFragmentManagerSafe().beginTransaction()
					.add(R.id.fragment_layout, homeFragment).commit();

			// A user who is not logged in gets signup on top, one back stack entry above home.
			if (!userInfo.isLoggedIn()) {
				final SnsSignupFragment signupFragment = new SnsSignupFragment();
				replaceFragment(signupFragment);
			}
		} catch (final CoreException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		}
	}

	@Override
	public void onDestroy() {
		if (homeFragment != null) {
			homeFragment.clearPosts();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Logger.debug(logTag, "onResume");
		super.onResume();

		// A stored shop subscription identifier wins over pending links: the stack is emptied and
		// the shop's timeline replaces the container, allowing state loss. The identifier is not
		// cleared here, so this repeats on every resume while it stays set.
		String shopUserIdentifier = UserInfoManager.getInstance(this)
				.getRiddSubscriptionShopUserIdentifier();
		if (shopUserIdentifier != null) {
			try {
				FragmentManager fm = getFragmentManagerSafe();
				// A CoreException ends the loop and is logged; the replacement below still runs.
				while (fm.getBackStackEntryCount() != 0) {
					popBackStackIfNeeded();
				}
			} catch (CoreException e) {
				Logger.error(e);
			}
			replaceFragmentNoState(TimelineFragment.newInstance(
					1, shopUserIdentifier,
					shopUserIdentifier, 1));
		} else {
			handlePendingShare();
		}
	}

	/**
	 * Casts the parent to SnsHomeActivity and posts selection of tab 0.
	 */
	public void showFirstTab() {
		((SnsHomeActivity) getParent()).postSelectTab(0);
	}

	/**
	 * Does nothing before homeFragment exists, and a CoreException from forceRefresh is ignored.
	 */
	public void refreshHome() {
		if (homeFragment != null) {
			try {
				homeFragment.forceRefresh();
			} catch (final CoreException e) {
				// do nothing
			}
		}
	}

}
