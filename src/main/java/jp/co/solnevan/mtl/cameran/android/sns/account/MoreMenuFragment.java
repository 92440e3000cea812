package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.NoticeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.WallpaperListActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsMailAddressStatusTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

/**
 * The more menu of the my-page tab: profile, find friends, notices, points, mail address,
 * settings and the official pages.
 */
public class MoreMenuFragment extends CommonFragment {

	public static final String TAG = MoreMenuFragment.class.getSimpleName();

	/** アプリケーションのコンテキスト */
	Context context;

	/** メールアドレス状態取得タスク */
	SnsMailAddressStatusTask mailStatusTask;

	/**
	 * One callback instance serves every status request of this fragment.
	 */
	private Callback<ApiResponseSnsGetMailAddressStatusDto> mailStatusCallback = new MailAddressStatusCallback(this);

	/**
	 * The same as requireActivity, made reachable from this package.
	 */
	FragmentActivity obtainActivity() throws CoreException {
		return requireActivity();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws CoreException {
		View root = inflater.inflate(R.layout.sns_more_menu_fragment, container, false);
		// Every listed id must exist in the layout. A missing one makes findViewById return null
		// and setOnClickListener throw.
		int[] cells = { R.id.sns_more_menu_cell_profile, R.id.sns_more_menu_cell_find_friends,
				R.id.sns_more_menu_cell_news, R.id.sns_more_menu_cell_wallpapers, R.id.sns_more_menu_cell_reward, R.id.sns_more_menu_cell_mail_address,
				R.id.sns_more_menu_cell_settings, R.id.sns_more_menu_cell_twitter, R.id.sns_more_menu_cell_facebook };
		for (int id : cells) {
			root.findViewById(id).setOnClickListener(this);
		}
		// The profile name and icon are filled once, when the view is created. onResume refreshes
		// only the notice badge.
		updateProfileImage(root);
		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		// The application context is kept so it outlives the activity. While context is null,
		// updateNoticeBadge does nothing.
		context = requireActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNoticeBadge(getView());
	}

	@Override
	protected void onViewReady(View v) throws CoreException {
		// Read once per click, before the switch, for the profile and reward cells.
		boolean loggedIn = UserInfoManager.getInstance(context).isLoggedIn();
		switch (v.getId()) {
		case R.id.sns_more_menu_cell_profile:
			if (loggedIn) {
				onLoginSuccess();
			} else {
				// 未ログイン時は会員登録ポップアップ表示
				openSnsPage("root_profile", "8", new PostActionCallback(this));
			}
			break;
		case R.id.sns_more_menu_cell_find_friends:
			pushFragment(new SnsFindAddFriendFragment());
			break;
		case R.id.sns_more_menu_cell_news:
			// The notice screen and its result code are routed through the parent activity.
			requireParentActivity().startActivityForResult(new Intent(context, NoticeActivity.class), 106);
			requireParentActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
			break;
		case R.id.sns_more_menu_cell_wallpapers:
			EventTracker.trackEvent(context, 2690);
			BaseActivity.startActivitySafely(requireActivity(), new Intent(context, WallpaperListActivity.class));
			requireActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
			break;
		case R.id.sns_more_menu_cell_reward:
			if (loggedIn) {
				if (checkNetwork(context)) {
					// Only a logged-in user with a network starts the reward screen. When
					// checkNetwork returns false, nothing else happens here.
					requireParentActivity().startActivityForResult(RewardGetPointFragmentActivity.createIntent(context, 0, 0L), 108);
				}
			} else {
				// A logged-out reward tap opens the same page as the profile tap. Only the
				// callback run afterwards differs.
				openSnsPage("root_profile", "8", new RewardPointActionCallback(this));
			}
			break;
		case R.id.sns_more_menu_cell_mail_address:
			// The status request also needs a network. Its reply goes to mailStatusCallback.
			if (checkNetwork(context)) {
				startMailStatusTask();
			}
			break;
		case R.id.sns_more_menu_cell_settings:
			pushFragment(new SnsSettingsFragment());
			break;
		case R.id.sns_more_menu_cell_twitter:
			if (checkNetwork(context)) {
				openUrl("https://twitter.com/example_official");
			}
			break;
		case R.id.sns_more_menu_cell_facebook:
			if (checkNetwork(context)) {
				openUrl("https://www.facebook.com/example.official");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 自分のプロフィール(タイムライン)を開く
	 */
	void onLoginSuccess() {
		pushFragment(TimelineFragment.newInstance(1, getUserId(), null, 0));
	}

	/**
	 * プロフィールのアイコンと名前を表示する
	 */
	void updateProfileImage(View root) throws CoreException {
		// A null root, before any view exists, leaves the cells unchanged.
		if (root == null) {
			return;
		}
		UserInfoManager um = UserInfoManager.getInstance(requireActivity());
		TextView name = (TextView) root.findViewById(R.id.sns_more_menu_cell_profile_name_text);
		// When logged out, the name is cleared and the icon is left as it is.
		name.setText(um.isLoggedIn() ? um.getSerialNumber() : null);
		String iconPath = IconManager.getIconPath();
		if (um.isLoggedIn() && iconPath != null) {
			try {
				// A failed or null load keeps the current image. The exception is only logged.
				Bitmap icon = IoUtil.loadBitmapPath(iconPath);
				if (icon != null) {
					((ImageView) root.findViewById(R.id.sns_more_menu_cell_profile_img)).setImageBitmap(icon);
				}
			} catch (WrappedException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * 未読のお知らせ数を表示する
	 */
	private void updateNoticeBadge(View root) {
		if (root == null || context == null) {
			return;
		}
		UserInfoManager um = UserInfoManager.getInstance(context);
		// Unread is the total minus the read count. For example, 5 notices with 3 read gives 2.
		// Zero or less hides the badge, though the text is still set.
		int unread = um.getNoticeCount() - um.getNoticeReadCount();
		TextView badge = (TextView) root.findViewById(R.id.sns_more_menu_news_count_text_view);
		badge.setText(String.valueOf(unread));
		badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * メールアドレスの登録状態を取得する
	 */
	private void startMailStatusTask() throws CoreException {
		// Only one status request runs at a time, and a tap during one does nothing. This method
		// never clears the field.
		if (mailStatusTask == null) {
			showProgress();
			mailStatusTask = new SnsMailAddressStatusTask(requireActivity(), mailStatusCallback);
			ApiRequestSnsMailAddressStatusDto api = new ApiRequestSnsMailAddressStatusDto();
			api.token = getAccountId();
			api.idsToken = TokenStore.loadFromPrefs(requireActivity()).buildIdsToken();
			addAsyncTask(mailStatusTask);
			mailStatusTask.executeTask(api);
		}
	}
}
