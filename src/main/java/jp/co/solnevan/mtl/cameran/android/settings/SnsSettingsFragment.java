/*
 * Builds a settings screen with stacked menu tables: an optional filter entry, a push-notification
 * switch, link switches for Facebook, Twitter and Mixi, and an optional support entry. Every
 * switch shows checked when its feature is off or unlinked, so the code inverts values both when
 * it sets a switch and when it reads a toggle. A toggle stores its target and checked state in
 * selectedTag and isChecked. It then passes through network and dialog checks into changeSetting,
 * which starts a login, logout, Mixi authorization or push API task. Auth and dialog callbacks
 * later either confirm the new state or call revertSwitch, which reads those same two fields.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestPushSettingDto;
import jp.co.solnevan.mtl.cameran.android.filters.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.CameranDialogFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;
import calvizo.core.view.SlideButton;

/**
 * 設定-共有画面です.
 */
@SuppressLint("InflateParams")
public class SnsSettingsFragment extends CommonFragment implements
		CompoundButton.OnCheckedChangeListener, DialogCallback, SnsCallback, FacebookLoginListener,
		OnOptionSelectedListener {

	/** TAG. */
	static final String TAG = SnsSettingsFragment.class.getSimpleName();

	/** active activity. */
	private Activity activity;
	/** sns login manager. */
	SnsLoginManager snsLoginManager;
	/** ui lifecycle helper. */
	private UiLifecycleHelper uiLifecycleHelper;
	/** 操作されたスイッチの種別. */
	private ShareTargetType selectedTag;
	/** チェックしたか. */
	boolean isChecked;
	/** PUSH settings container. */
	UserInfoManager pushSettings;
	/** push setting task. */
	private ApiBaseTask<ApiRequestPushSettingDto, ApiResponseDto> pushSettingTask;
	/** 表示件数. */
	private final int viewListLimit = 10;

	/* アカウント紐付け table view switch. */
	/** Push設定. */
	SlideButton pushSwitch;
	/** Twitter. */
	private ImageView twitterIcon;
	/**
	 * Twitter cell views, captured in addTwitterCell; updateSnsView switches the cell between the
	 * plain title and the account-name row.
	 */
	private LinearLayout twitterAccountLayout;
	private TextView twitterTitle;
	private TextView twitterAccount;
	private SlideButton twitterSwitch;
	// Facebook
	private ImageView facebookIcon;
	/**
	 * Facebook cell views, captured in addFacebookCell and updated by updateSnsView in the same
	 * way as the Twitter ones.
	 */
	private LinearLayout facebookAccountLayout;
	private TextView facebookTitle;
	private TextView facebookAccount;
	private SlideButton facebookSwitch;
	/** Mixi. */
	private ImageView mixiIcon;
	/**
	 * Mixi cell views, captured in addMixiCell and updated by updateSnsView in the same way as the
	 * Twitter ones.
	 */
	private LinearLayout mixiAccountLayout;
	private TextView mixiTitle;
	private TextView mixiAccount;
	private SlideButton mixiSwitch;

	/**
	 * Inflates the screen layout and fills its containers through setupViews; the cell builders
	 * read the activity field, so onInitView must have assigned it before this runs.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws CoreException {
		Logger.debug("onCreateViewExec");
		View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
		setupViews(view, inflater);
		return view;
	}

	/**
	 * Sets up the shared collaborators: the activity reference, the push settings holder and the
	 * SNS login manager, with this fragment as its listener.
	 */
	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		Logger.debug("onCreateExec");

		activity = requireActivity();

		pushSettings = UserInfoManager.getInstance(activity.getApplicationContext());

		snsLoginManager = new SnsLoginManager(activity);
		snsLoginManager.setListener(this);

		// The Facebook SDK helper is created with the login manager's session callback, and every
		// lifecycle method below forwards to it so that session state follows the fragment.
		uiLifecycleHelper = new UiLifecycleHelper(activity, snsLoginManager.getStatusCallback());
		uiLifecycleHelper.onCreate(savedInstanceState);

		if (activity instanceof BaseSnsActivity) {
			((BaseSnsActivity)activity).setCurrentFragment(this);
		}
	}

	/**
	 * Handles a clicked view by id: the header back button pops the back stack and logs event
	 * 3620, and any other id does nothing.
	 */
	@Override
	protected void onViewReady(View v) throws CoreException {
		switch (v.getId()) {
		case R.id.back_btn_imageview:
			((BaseSnsActivity) requireActivity()).popBackStackSafely();

			// EventTrack
			EventTracker.trackEventWithOptions(getActivity(), 3620, null);
			break;
		default:
			break;
		}
	}

	/**
	 * SNSアカウント連携設定をセットアップ.
	 * @param view view
	 * @param inflater inflater
	 * @throws CoreException 例外
	 */
	private void setupViews(View view, LayoutInflater inflater) throws CoreException {
		// ヘッダーのセットアップ
		TextView titleView = ViewUtils.findChildViewOrThrow(view,
				R.id.common_back_close_header_layout_title_textview);
		// The header is reused as a plain titled bar: the back button gets this fragment as its
		// click handler and both close buttons are hidden but still take up their space.
		titleView.setText(R.string.label_sns_settings_title);
		titleView.setVisibility(View.VISIBLE);
		ViewUtils.findChildViewOrThrow(view, R.id.back_btn_imageview).setOnClickListener(this);
		ViewUtils.findChildViewOrThrow(view, R.id.left_close_btn_imageview).setVisibility(View.INVISIBLE);
		ViewUtils.findChildViewOrThrow(view, R.id.right_close_btn_imageview).setVisibility(View.INVISIBLE);

		// A "minimum_menu" argument of true shows only the push and SNS tables; a missing argument
		// or missing bundle gives the full menu.
		boolean isMinimumMenu = false;
		Bundle args = getArguments();
		if (args != null) {
			isMinimumMenu = args.getBoolean("minimum_menu", false);
		}

		// フィルタ設定
		if (!isMinimumMenu) {
			addFilterCell(view, inflater);
		}
		// Push設定
		addPushCell(view, inflater);
		// SNSアカウント紐付け
		addSnsCells(view, inflater);
		// サポート
		if (!isMinimumMenu) {
			addSupportCell(view);
		}
	}

	/**
	 * Builds a one-cell table whose string tag "filter" is what onOptionSelected matches to open
	 * the filter settings activity.
	 */
	private void addFilterCell(final View rootView, final LayoutInflater inflater)
			throws CoreException {
		ArrayList<View> list = new ArrayList<View>();

		final View cellView = inflater.inflate(R.layout.menu_table_view_cell, null);
		final TextView textView = ViewUtils.findChildViewOrThrow(cellView, R.id.title);
		textView.setText(R.string.label_info_menu_filter);
		ViewUtils.findChildViewOrThrow(cellView, R.id.arrow).setVisibility(View.VISIBLE);
		cellView.setTag("filter");
		list.add(cellView);

		LinearLayout layout =
				ViewUtils.findChildViewOrThrow(rootView, R.id.settings_activity_root_liniearlayout_first);
		// Each container is emptied before its table is added, so running setup again replaces the
		// cells instead of stacking a second copy.
		ViewUtils.removeAllChildViews(layout);
		layout.addView(new MenuTableView(activity.getApplicationContext(), list, this, viewListLimit, 0L));
	}

	/**
	 * Builds the support table from a MenuCellItem that carries the key "support", which
	 * onOptionSelected compares against, and gives its titles the larger bold style.
	 */
	private void addSupportCell(final View rootView)
			throws CoreException {
		ArrayList<MenuCellItem> list = new ArrayList<MenuCellItem>();
		list.add(new MenuCellItem(
				getStringSafe(R.string.label_info_menu_support, new Object[0]),
				null,
				true,
				"support"));

		LinearLayout layout =
				ViewUtils.findChildViewOrThrow(rootView, R.id.settings_activity_root_liniearlayout_fourth);
		ViewUtils.removeAllChildViews(layout);
		final MenuTableView menuTableView =
				new MenuTableView(activity.getApplicationContext(), list, this, viewListLimit);
		layout.addView(menuTableView);

		// ボタンのタイトル文字スタイル設定
		styleCellTitles(menuTableView);
	}

	/**
	 * Applies the text_size_32px dimension in raw pixels (COMPLEX_UNIT_PX stops a second scaling)
	 * and a bold face to each title; a null cell list leaves the table unchanged.
	 */
	private void styleCellTitles(MenuTableView menuTableView) throws CoreException {
		ArrayList<View> cells = menuTableView.getViewList();
		if (cells != null) {
			for (final View cell : cells) {
				TextView title = ViewUtils.findChildViewOrThrow(cell, R.id.title);
				final int textSizePx = activity.getResources().getDimensionPixelSize(R.dimen.text_size_32px);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
				title.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * The push switch is tagged ShareTargetType.PUSH so that onCheckedChanged can tell it apart
	 * from the SNS switches; its checked state is set later by refreshSwitches.
	 */
	private void addPushCell(final View rootView, final LayoutInflater inflater)
			throws CoreException {
		ArrayList<View> list = new ArrayList<View>();

		// アカウント設定 Push設定
		final View cellView = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch, null);
		final TextView textView = ViewUtils.findChildViewOrThrow(cellView, R.id.title);
		textView.setText(R.string.label_setting_menu_push);
		pushSwitch = ViewUtils.findChildViewOrThrow(cellView, R.id.slide_button);
		pushSwitch.setTag(ShareTargetType.PUSH);
		list.add(cellView);

		LinearLayout layout =
				ViewUtils.findChildViewOrThrow(rootView, R.id.settings_activity_root_liniearlayout_second);
		ViewUtils.removeAllChildViews(layout);
		layout.addView(new MenuTableView(activity.getApplicationContext(), list, this, viewListLimit, 0L));
	}

	/**
	 * SNSアカウントのセル追加.
	 */
	private void addSnsCells(final View rootView, final LayoutInflater inflater)
			throws CoreException {
		ArrayList<View> list = new ArrayList<View>();

		// Adding in this order puts Facebook first, then Twitter, then Mixi in the table.
		addFacebookCell(inflater, list);
		addTwitterCell(inflater, list);
		addMixiCell(inflater, list);

		LinearLayout layout =
				ViewUtils.findChildViewOrThrow(rootView, R.id.settings_activity_root_liniearlayout_third);
		ViewUtils.removeAllChildViews(layout);
		layout.addView(new MenuTableView(activity.getApplicationContext(), list, this, viewListLimit, 0L));
	}

	/**
	 * The Twitter cell counts as linked when UserStore holds credentials; updateSnsView draws the
	 * icon and account row from that value.
	 */
	private void addTwitterCell(final LayoutInflater inflater, ArrayList<View> list)
			throws CoreException {
		final UserStore userStore = UserStore.getInstance(activity);
		final View cellView = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);
		twitterAccountLayout = ViewUtils.findChildViewOrThrow(cellView, R.id.account_info_linearlayout);
		twitterTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.title);
		twitterTitle.setText(R.string.label_setting_menu_twitter);
		twitterAccount = ViewUtils.findChildViewOrThrow(cellView, R.id.table_account);
		final TextView tableTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.table_title);
		tableTitle.setText(R.string.label_setting_menu_twitter);
		twitterIcon = ViewUtils.findChildViewOrThrow(cellView, R.id.icon);
		twitterSwitch = ViewUtils.findChildViewOrThrow(cellView, R.id.slide_button);

		twitterSwitch.setTag(ShareTargetType.TWITTER);
		updateSnsView(SnsConstants.twitterName, userStore.hasCredentials());
		list.add(cellView);
	}

	/**
	 * The Mixi cell counts as linked when the token store's getLastSync() value is non-empty.
	 */
	private void addMixiCell(final LayoutInflater inflater, ArrayList<View> list)
			throws CoreException {
		final View cellView = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);
		mixiAccountLayout = ViewUtils.findChildViewOrThrow(cellView, R.id.account_info_linearlayout);
		mixiTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.title);
		mixiTitle.setText(R.string.label_setting_menu_mixi);
		mixiAccount = ViewUtils.findChildViewOrThrow(cellView, R.id.table_account);
		final TextView tableTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.table_title);
		tableTitle.setText(R.string.label_setting_menu_mixi);
		mixiIcon = ViewUtils.findChildViewOrThrow(cellView, R.id.icon);
		mixiSwitch = ViewUtils.findChildViewOrThrow(cellView, R.id.slide_button);
		mixiSwitch.setTag(ShareTargetType.MIXI);
		updateSnsView(SnsConstants.mixiName, StringUtils.isNotEmpty(getRequestHelper().getTokenStore().getLastSync()));
		list.add(cellView);
	}

	/**
	 * The Facebook cell takes its linked flag straight from SessionStore.isExpired();
	 * refreshSwitches and updateSnsSwitch treat that same value as the linked state.
	 */
	private void addFacebookCell(final LayoutInflater inflater, ArrayList<View> list)
			throws CoreException {
		final SessionStore sessionStore = SessionStore.getInstance(activity);

		final View cellView = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);
		facebookAccountLayout = ViewUtils.findChildViewOrThrow(cellView, R.id.account_info_linearlayout);
		facebookTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.title);
		facebookTitle.setText(R.string.label_setting_menu_facebook);
		facebookAccount = ViewUtils.findChildViewOrThrow(cellView, R.id.table_account);
		final TextView tableTitle = ViewUtils.findChildViewOrThrow(cellView, R.id.table_title);
		tableTitle.setText(R.string.label_setting_menu_facebook);
		facebookIcon = ViewUtils.findChildViewOrThrow(cellView, R.id.icon);
		facebookSwitch = ViewUtils.findChildViewOrThrow(cellView, R.id.slide_button);
		facebookSwitch.setTag(ShareTargetType.FACEBOOK);

		updateSnsView(SnsConstants.facebookName, sessionStore.isExpired());
		list.add(cellView);
	}

	/**
	 * 各スイッチの状態を保存値に合わせて更新.
	 */
	private void refreshSwitches() {
		// Push
		if (pushSwitch != null) {
			// The listener is removed while the state is set in code, so the change does not reach
			// onCheckedChanged and start a real setting change; it is attached again afterwards.
			// Push shows checked when isSettingMenuPush() is false.
			pushSwitch.setOnCheckedChangeListener(null);
			pushSwitch.setCheckedAnimated(!pushSettings.isSettingMenuPush(), false);
			pushSwitch.setOnCheckedChangeListener(this);
		}
		// Facebook
		if (facebookSwitch != null) {
			try {
				SessionStore sessionStore = SessionStore.getInstance(activity);
				facebookSwitch.setOnCheckedChangeListener(null);
				facebookSwitch.setCheckedAnimated(!sessionStore.isExpired(), false);
			} catch (CoreException e) {
				// When the session store can't be read, the switch falls back to checked, the
				// unlinked position, but the cell's icon and account row are left as they are.
				facebookSwitch.setCheckedAnimated(true, false);
			}
			facebookSwitch.setOnCheckedChangeListener(this);
		}
		// Twitter
		if (twitterSwitch != null) {
			UserStore userStore = UserStore.getInstance(activity);
			twitterSwitch.setOnCheckedChangeListener(null);
			twitterSwitch.setCheckedAnimated(!userStore.hasCredentials(), false);
			twitterSwitch.setOnCheckedChangeListener(this);
		}
		// Mixi
		if (mixiSwitch != null) {
			try {
				mixiSwitch.setOnCheckedChangeListener(null);
				mixiSwitch.setCheckedAnimated(!StringUtils.isNotEmpty(getRequestHelper().getTokenStore().getLastSync()),
						false);
			} catch (CoreException e) {
				// Same fallback as Facebook: when the token store can't be read, Mixi shows as
				// unlinked on the switch only.
				mixiSwitch.setCheckedAnimated(true, false);
			}
			mixiSwitch.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Dispatches menu taps by the cell's String tag; any other tag, including the push cell's enum
	 * switch tag, is ignored.
	 */
	@Override
	public void onOptionSelected(ViewGroup parent, View view, int position, long id) {
		try {
			Object tag = view.getTag();
			if (tag != null && tag instanceof String) {
				String title = (String) tag;
				if ("filter".equals(title)) {
					Intent intent = new Intent(requireActivity().getApplicationContext(),
							FilterSettingActivity.class);
					startActivitySafe(intent);
					// The slide transition is applied on the parent activity that hosts this one,
					// not on the fragment's own activity.
					requireActivity().getParent().overridePendingTransition(R.anim.fragment_slide_right_enter,
							R.anim.fragment_slide_left_exit);
				} else if ("support".equals(title)) {
					// EventTrack
					EventTracker.trackEventWithOptions(getActivity(), 3720, null);
					pushFragment(new SupportFragment());
				}
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * onActivityResult.
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the Facebook SDK helper so that a login started from setSnsSetting
		// can complete its session.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * スライドボタンが押されたら.
	 *
	 * @param compoundButton compoundButton
	 * @param isChecked isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		Logger.debug(TAG, "onCheckedChanged");
		// Both values are kept in fields because the later dialog, auth and revert callbacks have
		// no other way to know which switch moved or in which direction.
		this.selectedTag = (ShareTargetType) compoundButton.getTag();
		this.isChecked = isChecked;

		try {
			boolean hasNetwork = AppUtils.isNetworkAvailable(activity.getApplicationContext());

			// Going offline blocks every push toggle and each SNS toggle toward linked
			// (unchecked), but an SNS unlink still goes ahead. The error dialog's id 1 then makes
			// onPositiveClick revert the switch.
			if (!hasNetwork && (selectedTag == ShareTargetType.PUSH ||
					(selectedTag == ShareTargetType.FACEBOOK && !isChecked) ||
					(selectedTag == ShareTargetType.TWITTER && !isChecked) ||
					(selectedTag == ShareTargetType.MIXI && !isChecked))) {
				showNetworkErrorDialog();
				return;
			}

			// Each event records action "1" when the switch moved to unchecked (on or linked) and
			// "0" otherwise, plus whether the user is logged in; for example, linking Twitter
			// sends tw_action_type "1" with event 5520.
			boolean ldcFlg = UserInfoManager.getInstance(requireActivity()).isLoggedIn();

			LinkedHashMap<LogParam, String> hashMap = new LinkedHashMap<LogParam, String>();

			switch (selectedTag) {
			case TWITTER:
				hashMap.put(LogParam.tw_action_type, !isChecked ? "1" : "0");
				hashMap.put(LogParam.sns_flg, ldcFlg ? "1" : "0");
				EventTracker.trackEventWithOptions(getActivity(), 5520, hashMap);
				break;
			case FACEBOOK:
				hashMap.put(LogParam.fb_action_type, !isChecked ? "1" : "0");
				hashMap.put(LogParam.sns_flg, ldcFlg ? "1" : "0");
				EventTracker.trackEventWithOptions(getActivity(), 5510, hashMap);
				break;
			case MIXI:
				hashMap.put(LogParam.mi_action_type, !isChecked ? "1" : "0");
				hashMap.put(LogParam.sns_flg, ldcFlg ? "1" : "0");
				EventTracker.trackEventWithOptions(getActivity(), 5530, hashMap);
				break;
			default:
				hashMap.put(LogParam.type, !isChecked ? "1" : "0");
				hashMap.put(LogParam.sns_flg, ldcFlg ? "1" : "0");
				EventTracker.trackEventWithOptions(getActivity(), 3630, hashMap);
				break;
			}

			// TW
			if (selectedTag == ShareTargetType.TWITTER) {
				// SNS toggles reuse the dialog-confirm path, with 3 for Twitter, 2 for Facebook
				// and 5 for Mixi, which runs changeSetting directly. For example, Twitter
				// unchecked gives setSnsSetting(twitter, true) and then login2.
				onPositiveClick(3);
			}
			// FB
			else if (selectedTag == ShareTargetType.FACEBOOK) {
				// Only linking with the Facebook app installed asks which account to use; dialog 6
				// then sets loginBehavior before changeSetting runs. Unlinking, or having no app,
				// goes straight on with the current loginBehavior.
				if (!this.isChecked) {
					// Facebookアプリがある場合はアカウント選択ダイアログを出す
					if (FacebookManager.isFacebookInstalled(requireActivity())) {
						showFacebookAccountDialog();
					} else {
						onPositiveClick(2);
					}
				} else {
					onPositiveClick(2);
				}
			}
			// MI
			else if (selectedTag == ShareTargetType.MIXI) {
				onPositiveClick(5);
			}
			// Push
			else if (selectedTag == ShareTargetType.PUSH) {
				changeSetting();
			}
		} catch (CoreException e) {
			Logger.error(e);
			showErrorAndClose();
		}
	}

	/**
	 * Facebookのアカウント選択ダイアログを出す.
	 */
	private void showFacebookAccountDialog() throws CoreException {
		Bundle bundle = new Bundle();
		bundle.putString("message",
				getStringSafe(R.string.msg_select_facebook_account, new Object[0]));
		bundle.putInt("dialog_id", 6);
		bundle.putInt("mode", 2);
		// The negative button is relabelled "other account"; in onNegativeClick that choice means
		// a login with SUPPRESS_SSO.
		bundle.putString("label_nega", getString(R.string.label_sns_select_other_account));

		CameranDialogFragment.showWithTarget(requireFragmentManager(), this, bundle);
	}

	/**
	 * ネットワーク未接続ダイアログを出す.
	 */
	private void showNetworkErrorDialog() throws CoreException {
		Bundle bundle = new Bundle();
		bundle.putString("message", getStringSafe(R.string.msg_network_unconected, new Object[0]));
		// Id 1 ties this dialog to the revert branch in onPositiveClick.
		bundle.putInt("dialog_id", 1);
		bundle.putInt("mode", 1);

		CameranDialogFragment.showWithTarget(requireFragmentManager(), this, bundle);
	}

	/**
	 * SNSアカウントの更新.
	 */
	private void changeSetting() throws CoreException {
		// The switch is inverted: unchecked means turn on or link. So each call passes !isChecked,
		// and a push check with isChecked true sends pushSetting "0".
		switch (selectedTag) {
		case FACEBOOK:
			hideHeaderProgress();
			setSnsSetting(SnsConstants.facebookName, !isChecked);
			break;
		case TWITTER:
			hideHeaderProgress();
			setSnsSetting(SnsConstants.twitterName, !isChecked);
			break;
		case MIXI:
			// Unlinking Mixi logs out at once and shows the cell as unlinked. Linking starts
			// authorization, whose result comes back through onSuccess, onError or onCancel.
			if (isChecked) {
				getRequestHelper().logout();
				updateSnsSwitch(SnsConstants.mixiName, false);
			} else {
				hideHeaderProgress();
				getRequestHelper().authorize(-1, this);
			}
			break;
		case PUSH:
			changePushSetting(!isChecked);
			break;
		default:
			Logger.warn(TAG, "changeSetting unknown buttonTag:%s", selectedTag);
			break;
		}
	}

	/**
	 * アカウント連携設定.
	 *
	 * @param snsName SNS名
	 * @param on trueの場合は連携。falseの場合は連携解除
	 */
	private void setSnsSetting(String snsName, boolean on) throws CoreException {
		if (on) { // SNSとの連携
			// Uses whichever Facebook login behavior was last chosen in dialog 6, and the field's
			// initial SUPPRESS_SSO if none was chosen.
			final SessionLoginBehavior behavior = this.loginBehavior;
			snsLoginManager.setLoginBehavior(behavior);
			snsLoginManager.login2(snsName, false);
		} else { // SNSの連携解除
			// Logout runs on a worker thread; the Handler is created here on the calling thread so
			// that LogoutRunnable can post its result back to it.
			final Handler handler = new Handler();
			new Thread(new LogoutRunnable(this,  snsName, handler)).start();
		}
	}

	/**
	 * Brings one SNS cell in line with a known linked state: it redraws the views, then sets the
	 * switch to the inverse (linked means unchecked) with the listener removed so no new toggle
	 * fires. An unknown name only logs a warning.
	 */
	void updateSnsSwitch(final String snsName, boolean isOn) {
		try {
			updateSnsView(snsName, isOn);
			if (SnsConstants.twitterName.equals(snsName) && twitterSwitch != null) {
				twitterSwitch.setOnCheckedChangeListener(null);
				twitterSwitch.setCheckedAnimated(!isOn, false);
				twitterSwitch.setOnCheckedChangeListener(this);
			} else if (SnsConstants.facebookName.equals(snsName) && facebookSwitch != null) {
				facebookSwitch.setOnCheckedChangeListener(null);
				facebookSwitch.setCheckedAnimated(!isOn, false);
				Logger.debug(TAG, "buttonTag:snsSwitchChange: facebookSlideButton.isChecked()=%s",
						facebookSwitch.isChecked());
				facebookSwitch.setOnCheckedChangeListener(this);
			} else if (SnsConstants.mixiName.equals(snsName) && mixiSwitch != null) {
				mixiSwitch.setOnCheckedChangeListener(null);
				mixiSwitch.setCheckedAnimated(!isOn, false);
				mixiSwitch.setOnCheckedChangeListener(this);
			} else {
				Logger.warn(TAG, "snsSwitchOn unknown snsName:%s", snsName);
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * updateSnsView.
	 * @param snsName SNS名
	 * @param isOn 現在の状態
	 */
	private void updateSnsView(String snsName, boolean isOn) throws CoreException {
		if (SnsConstants.twitterName.equals(snsName)) {
			twitterIcon.setImageResource(isOn ? R.drawable.icon_twitter_on : R.drawable.icon_twitter_off);
			twitterTitle.setVisibility(isOn ? View.GONE : View.VISIBLE);
			twitterAccountLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
			// The account row shows UserStore.getName(), and an empty or null name becomes "";
			// when unlinked, the old text stays but its row is hidden.
			if (isOn) {
				UserStore userStore = UserStore.getInstance(activity);
				String accountName = userStore.getName();
				// The Facebook row shows SessionStore.getRefresh() and the Mixi row shows the
				// token store's getPending(), each with the same empty-to-"" rule.
				twitterAccount.setText(StringUtils.isNotEmpty(accountName) ? accountName : "");
			}
		} else if (SnsConstants.facebookName.equals(snsName)) {
			facebookIcon.setImageResource(isOn ? R.drawable.icon_facebook_on : R.drawable.icon_facebook_off);
			facebookTitle.setVisibility(isOn ? View.GONE : View.VISIBLE);
			facebookAccountLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
			if (isOn) {
				SessionStore sessionStore = SessionStore.getInstance(activity);
				String accountName = sessionStore.getRefresh();
				facebookAccount.setText(StringUtils.isNotEmpty(accountName) ? accountName : "");
			}
		} else if (SnsConstants.mixiName.equals(snsName)) {
			mixiIcon.setImageResource(isOn ? R.drawable.icon_mixi_on : R.drawable.icon_mixi_off);
			mixiTitle.setVisibility(isOn ? View.GONE : View.VISIBLE);
			mixiAccountLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
			if (isOn) {
				String accountName = getRequestHelper().getTokenStore().getPending();
				mixiAccount.setText(StringUtils.isNotEmpty(accountName) ? accountName : "");
			}
		} else {
			Logger.warn(TAG, "snsSwitchOn unknown snsName:%s", snsName);
		}
	}

	/**
	 * mixi認証成功.
	 *
	 * @param message message
	 */
	@Override
	public void onSuccess(String message) {
		Logger.debug(TAG, "onAuthSuccess %s", message);
		hideHeaderProgress();
		try {
			MixiShareManager mixiManager = getRequestHelper();
			// After Mixi authorization the profile is fetched; PushSettingListener gets this
			// fragment and the manager so it can finish the flow. If the manager fails, the
			// progress indicator is dismissed.
			mixiManager.fetchProfile(new PushSettingListener(this, mixiManager));
		} catch (CoreException e) {
			dismissProgress();
			Logger.error(e);
		}
	}

	/**
	 * mixi認証エラー.
	 *
	 * @param message message
	 */
	@Override
	public void onError(String message) {
		Logger.debug(TAG, "onAuthError %s", message);
		// A Mixi auth error is handled like a cancel, so the switch reverts and progress is
		// dismissed, and a toast explains the failure.
		onCancel();
		showToast(R.string.msg_mixi_login_error);
	}

	/**
	 * Cameranログイン処理完了.
	 */
	@Override
	public void onLoginSuccess() {
		Logger.debug(TAG, "onCameranSignupSuccess");
		// Push通知設定処理
		try {
			// Called after ensureCameranLogin succeeds; it retries the push change with the
			// isChecked value stored when the toggle happened, which now finds a token.
			changePushSetting(!isChecked);
		} catch (CoreException e) {
			onLoginFailure(e.getMessage());
		}
	}

	/**
	 * Cameranログイン処理error.
	 *
	 * @param message error message
	 */
	@Override
	public void onLoginFailure(String message) {
		Logger.debug(TAG, "onCameranSignupError");
		dismissProgress();
	}

	/**
	 * Dialog 6's negative button logs in to Facebook with SSO suppressed.
	 */
	@Override
	public void onNegativeClick(int dialogId) {
		Logger.debug(TAG, "onDialogNegativeClick id=%d", dialogId);
		switch (dialogId) {
		case 6:
			try {
				loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
				changeSetting();
			} catch (CoreException e) {
				Logger.error(e);
				showErrorAndClose();
			}
			break;
		default:
			// 無視
			break;
		}
		// revertSwitch runs for every negative click, id 6 included, after the switch above.
		revertSwitch();
	}

	/**
	 * ダイアログの決定ボタンクリック.
	 *
	 * @param dialogId ダイアログID
	 */
	@Override
	public void onPositiveClick(int dialogId) {
		Logger.debug(TAG, "onDialogPositiveClick id=%d", dialogId);
		switch (dialogId) {
		// Id 1 is the offline dialog, so its confirm button only undoes the toggle.
		case 1:
		{
			// ネットワーク未接続の場合、スイッチの状態を戻す
			revertSwitch();
			break;
		}
		// Ids 2 to 5 apply the pending toggle recorded in selectedTag and isChecked.
		case 2:
		case 3:
		case 4:
		case 5:
		{
			try {
				changeSetting();
			} catch (CoreException e) {
				Logger.error(e);
				showErrorAndClose();
			}
			break;
		}
		// Dialog 6's positive button lets Facebook try single sign-on through the app and fall
		// back if that fails.
		case 6:
			try {
				loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
				changeSetting();
			} catch (CoreException e) {
				Logger.error(e);
				showErrorAndClose();
			}
			break;
		default:
			// 無視
			break;
		}
	}

	/**
	 * ダイアログをCancelした時の処理
	 * @param dialogId ダイアログID
	 */
	@Override
	public void onCancelClick2(int dialogId) {
		Logger.debug(TAG, "onDialogCancel id=%d", dialogId);
		revertSwitch();
	}

	/**
	 * ダイアログがOnCancelした時の処理.
	 */
	@Override
	public void onCancel() {
		Logger.debug(TAG, "onCancel");
		revertSwitch();
		dismissProgress();
	}

	/**
	 * スイッチの状態を操作前に戻す.
	 */
	private void revertSwitch() {
		// Undoes the last toggle using the stored fields: the switch goes back to !isChecked, and
		// SNS cells redraw as linked equal to isChecked, which is the state before the toggle.
		switch (selectedTag) {
		case PUSH:
			pushSwitch.setOnCheckedChangeListener(null);
			pushSwitch.setChecked(!isChecked);
			pushSwitch.setOnCheckedChangeListener(this);
			break;
		case TWITTER:
			updateSnsSwitch(SnsConstants.twitterName, isChecked);
			break;
		case FACEBOOK:
			updateSnsSwitch(SnsConstants.facebookName, isChecked);
			break;
		case MIXI:
			updateSnsSwitch(SnsConstants.mixiName, isChecked);
			break;
		default:
			// 無視
			break;
		}
	}

	/**
	 * Push ON/OFF 処理(API).
	 *
	 * @param on ONにする場合true
	 * @throws CoreException 例外
	 */
	private void changePushSetting(boolean on) throws CoreException {
		hideHeaderProgress();
		final TokenStore tokenStore = TokenStore.getInstance(activity);
		// Without a stored API token the user must log in to Cameran first; onLoginSuccess then
		// calls this method again, and onLoginFailure dismisses progress.
		if (!tokenStore.hasToken()) {
			// ログインしていない場合はCameranログインを促す
			snsLoginManager.ensureCameranLogin();
		} else {
			// Push ON/OFF設定処理(API)
			ApiRequestPushSettingDto params = new ApiRequestPushSettingDto();
			params.token = tokenStore.getToken();
			params.deviceToken = GcmRegistrationHelper.getRegistrationId(activity);
			// The server receives "1" for on and "0" for off, together with the API token and the
			// GCM registration id of this device.
			params.pushSetting = on ? "1" : "0";

			// タスクの実行
			pushSettingTask = new PushSettingTask(this, activity, apiCallback);
			pushSettingTask.start(new ApiRequestPushSettingDto[]{params});
		}
	}

	/**
	 * Field initializers run before any method, so this callback exists by the time
	 * changePushSetting passes it to a task.
	 */
	protected Callback<ApiResponseDto> apiCallback = new PushSettingCallback(this);

	/**
	 * Facebookログイン時のLoginBehavior.
	 */
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	/**
	 * Twitter OAuth認証成功.
	 */
	@Override
	public void onTwitterOAuthSuccess() {
		Logger.debug(TAG, "onTwitterAuthSuccess");
		// A successful Twitter OAuth marks the cell linked; the linked flag makes updateSnsSwitch
		// set the switch unchecked.
		updateSnsSwitch(SnsConstants.twitterName, true);
		dismissProgress();
	}

	/**
	 * Twitter OAuth認証失敗.
	 */
	@Override
	public void onTwitterOAuthFailure(String message) {
		Logger.warn(TAG, "onTwitterAuthError");
		cancelTwitterAuth();
	}

	/**
	 * Twitter認証中止.
	 */
	@Override
	public void onTwitterOAuthCancel() {
		Logger.debug(TAG, "onTwitterAuthCancel");
		cancelTwitterAuth();
	}

	/**
	 * Twitter認証でエラーが発生した場合の処理.
	 */
	private void cancelTwitterAuth() {
		// Every Twitter failure path clears the partial login through the manager and shows the
		// cell as unlinked, whatever the toggle was.
		snsLoginManager.logout(SnsConstants.twitterName);
		updateSnsSwitch(SnsConstants.twitterName, false);
		dismissProgress();
	}

	/**
	 * A failed login API call after OAuth ends in the same rollback as an OAuth error.
	 */
	@Override
	public void onTwitterLoginApiFailure(String message) {
		cancelTwitterAuth();
	}

	/**
	 * A successful Facebook OAuth shows the cell linked and stops the progress indicator.
	 */
	@Override
	public void onFacebookOAuthSuccess() {
		Logger.debug(TAG, "onFacebookAuthSuccess");
		updateSnsSwitch(SnsConstants.facebookName, true);
		dismissProgress();
	}

	@Override
	public void onFacebookOAuthFailure(String message) {
		Logger.warn(TAG, "onFacebookAuthError");
		cancelFacebookAuth();
	}

	@Override
	public void onFacebookOAuthCancel() {
		Logger.debug(TAG, "onFacebookAuthCancel");
		cancelFacebookAuth();
	}

	/**
	 * Facebook認証でエラーが発生した場合の処理.
	 */
	private void cancelFacebookAuth() {
		snsLoginManager.logout(SnsConstants.facebookName);
		updateSnsSwitch(SnsConstants.facebookName, false);
		dismissProgress();
	}

	/**
	 * Facebook login-API failures and all share results are part of the listener interfaces but
	 * cause no action on this screen.
	 */
	@Override
	public void onFacebookLoginApiFailure(String message) {
	}

	@Override
	public void onTwitterShareError(String message) {
	}
	@Override
	public void onTwitterShareSuccess() {
	}
	@Override
	public void onTwitterSharePhotoFailure(String message) {
	}
	@Override
	public void onTwitterShareOAuthError(String message) {
	}
	@Override
	public void onFacebookShareError(String message) {
	}
	@Override
	public void onFacebookShareSuccess() {
	}
	@Override
	public void onFacebookSharePhotoFailure(String message) {
	}
	@Override
	public void onFacebookShareOAuthError(String message) {
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");

		super.onResume();
		showTabBar();

		// The Facebook helper is resumed before the switches are refreshed from stored state.
		uiLifecycleHelper.onResume();

		// Saved states are not reapplied when a resumed Twitter OAuth callback handles the toggle,
		// so the toggle being processed is not overwritten by stale stored values.
		if (snsLoginManager == null || snsLoginManager.sessionManager == null
				|| !snsLoginManager.sessionManager.onResumeOAuthCallback()) {
			// Switches are reloaded from stored state on every resume, except while a resumed
			// Twitter OAuth callback is handling the current toggle.
			refreshSwitches();
		}
	}

	/**
	 * The helper is paused before the superclass, the reverse of the order used in onResume.
	 */
	@Override
	public void onPause() {
		Logger.debug("onPause");
		uiLifecycleHelper.onPause();
		super.onPause();
	}

	/**
	 * Cancels any running push task and releases the login manager before the helper and
	 * superclass are torn down.
	 */
	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");

		if (pushSettingTask != null) {
			pushSettingTask.cancel(true);
			pushSettingTask = null;
		}

		snsLoginManager.destroy();

		uiLifecycleHelper.onDestroy();
		super.onDestroy();
	}

	/**
	 * Lets the Facebook helper store its session state in the same bundle that onInitView later
	 * passes to its onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiLifecycleHelper.onSaveInstanceState(outState);
	}
}
