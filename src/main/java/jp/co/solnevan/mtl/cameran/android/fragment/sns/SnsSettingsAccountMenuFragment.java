/*
 * Drives the account settings screen, which has a mail address cell, three SNS rows (Facebook,
 * Twitter, mixi) with slide switches, an optional logout cell and an optional mail magazine
 * switch. A toggle enters onCheckedChanged, which stores the tag and new state in buttonTag and
 * isButtonChecked. It may ask through an SnsAlertDialogFragment first, and then changeSetting
 * either unlinks or starts an account-link check or authorization. Dialog, auth and task callbacks
 * later confirm the change or call notChangeSetting to put the switch back. A switch's checked
 * state is the inverse of the linked or subscribed state, and several start methods skip a request
 * while their task field is still set.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogoutDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReleaseSnsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager.AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.MixiManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsGetMailAddressStatusTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.CellContent;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

import calvizo.core.exception.CoreException;
import calvizo.core.http.ToastUtils;
import calvizo.core.view.SlideButton;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * The fragment is itself the listener for switches, dialog buttons, mixi authorization and table
 * cells, so these callback paths share the pending-toggle state kept in buttonTag and
 * isButtonChecked.
 */
@SuppressLint("InflateParams")
public class SnsSettingsAccountMenuFragment extends CommonFragment implements CompoundButton.OnCheckedChangeListener, SnsAlertDialogFragment.OnDialogClickListener, AuthCallback, OnCellClickListener {

	public static final String TAG = SnsSettingsAccountMenuFragment.class.getSimpleName();
	/**
	 * Margin handed to every RoundTableView built on this screen.
	 */
	private final int TABLE_VIEW_MARGIN = 10;

	private TextView mixiTitleTextView;
	private TextView mixiAccountTextView;
	private SlideButton mixiSlideButton;
	private LinearLayout mixiStatusLinearLayout;
	private ImageView mixiImageView;

	private TextView facebookTitleTextView;
	private TextView facebookAccountTextView;
	private SlideButton facebookSlideButton;
	private LinearLayout facebookStatusLinearLayout;
	private ImageView facebookImageView;

	private TextView twitterTitleTextView;
	private TextView twitterAccountTextView;
	private SlideButton twitterSlideButton;
	private LinearLayout twitterStatusLinearLayout;
	private ImageView twitterImageView;

	private SlideButton mailMagazineSlideButton;

	/**
	 * New checked state of the last toggled switch. changeSetting reads true as a request to
	 * unlink or stop receiving, and notChangeSetting restores its negation.
	 */
	private boolean isButtonChecked;
	/**
	 * Tag of the switch whose change is pending. changeSetting, notChangeSetting, onAuthError and
	 * startSnsAccountModifyWithUniqueCheck branch on it, and it is cleared when leaving for ID
	 * management.
	 */
	hh buttonTag;
	
	/**
	 * Each task field holds the running request of its kind. The start methods for the
	 * account-link check, mail status, release and unique-check requests do nothing while their
	 * field is non-null.
	 */
	private ApiRequestCommonTask<ApiRequestLogoutDto, ApiResponseDto> mLogoutTask;
	ApiRequestSnsGetMailAddressStatusTask mGetStatusTask;
	ApiRequestSnsPostModifyAccountTask mAccountModifyTask;
	ApiRequestCommonTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> mAccountModifyWithUniqueCheckTask;
	ApiRequestCommonTask<ApiRequestSnsReleaseSnsDto, ApiResponseDto> mSnsAccontReleaseTask;
	ApiRequestCommonTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> mCheckAccountLinkTask;

	/**
	 * Facebook login mode set by the account-selection dialog: its positive button stores
	 * SSO_WITH_FALLBACK and its negative button stores SUPPRESS_SSO, which is also the starting
	 * value.
	 */
	SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	/**
	 * Callbacks are built once per fragment and bound to it. Which of the two mail-status
	 * callbacks is passed to startGetMailAddressStatusTask decides how that status result is
	 * handled.
	 */
	private AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> mMoveMailAddressSettingCallback = new gp(this);
	private AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> mMoveLogoutDialogCallbackMail = new gz(this);
	AsyncTaskCallback<ApiResponseSnsAccountsLinkDto> mMoveLogoutDialogCallbackSns = new ha(this);
	private AsyncTaskCallback<ApiResponseSnsAccountsLinkDto> mCheckAccountLinkTaskCallback = new hd(this);
	private AsyncTaskCallback<ApiResponseDto> mSnsAccontReleaseTaskCallback = new gu(this);
	private AsyncTaskCallback<ApiResponseDto> mAccountModifyWithUniqueCheckTaskCallback = new gx(this);
	AsyncTaskCallback<ApiResponseDto> mAccountModifyTaskCallback = new gy(this);

	/**
	 * True after the ID management cell is tapped. onCheckedChanged ignores switch events until
	 * onResume clears it.
	 */
	private boolean nextFragmentClick = false;
	/**
	 * Set when a login activity returns AsyncTaskCallback result, so the onResume that follows skips refreshing
	 * the switches and does not undo the login in progress.
	 */
	private boolean onResumeByFacebookLogin = false;

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("onCreateViewExec");
		// init runs before the root is returned, so the switch and row fields exist before
		// onResume or any callback touches them.
		final View view = inflater.inflate(R.layout.fragment_sns_settings_account_menu, container, false);
		init(view, inflater);
		return view;
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.debug("onCreateExec");
		// Forwards creation to the Facebook UI helper, which the other lifecycle methods also
		// forward to. It then registers this fragment as the host's current fragment when the host
		// is a CommonFragmentActivity.
		getFacebookUiHelper().onCreate(savedInstanceState);

		if (getActivityNotNull() instanceof CommonFragmentActivity) {
			((CommonFragmentActivity) getActivityNotNull()).setCurrentFragment(this);
		}
	}

	@Override
	public void onDestroy() {
		// A CoreException from the helper is ignored so that super.onDestroy still runs.
		try {
			getFacebookUiHelper().onDestroy();
		} catch (CoreException e) {
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%CommonTokenInfoManager resultCode=%CommonTokenInfoManager data=%s", requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Raised before either branch, so even a cancelled login stops the next onResume from
			// refreshing the switches; onResume clears it again.
			onResumeByFacebookLogin = true;

			// A cancelled login logs out of Facebook and shows the Facebook row as unlinked. Any
			// other result shows progress and passes the data to the helper.
			if (resultCode == Activity.RESULT_CANCELED) {
				dismissProgress();
				getFacebookManager().logout();
				snsSwitchChange(hh.facebook, false);
			} else {
				showProgress();

				getFacebookUiHelper().onActivityResult(requestCode, resultCode, data);
			}
		} catch (CoreException e) {
		}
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
	public void onResume() {
		Logger.debug("onResume onResumeByFacebookLogin=" + onResumeByFacebookLogin);
		super.onResume();

		try {
			// Cleared on every resume so switches react again after returning from the ID
			// management screen.
			nextFragmentClick = false;
			getFacebookUiHelper().onResume();

			// A pending Twitter OAuth callback takes priority, then a just-returned Facebook
			// login, which consumes its flag. Only a plain resume re-reads the link state, and a
			// CoreException sends the user back to the previous screen.
			if (getTwitterManager().onResumeOAuthCallback()) {
				// Twitter OAuthコールバック処理中のため何もしない
			} else if (onResumeByFacebookLogin) {
				// FacebookSSOLoginのフラグを落として処理を終了
				onResumeByFacebookLogin = false;
			} else {
				updateSlideButtonState();
			}
		} catch (CoreException e) {
			Logger.logException(e);
			prevFragment();
		}
	}

	@Override
	public void onPause() {
		Logger.debug("onPause");
		try {
			getFacebookUiHelper().onPause();
		} catch (CoreException e) {
		}
		super.onPause();
	}

	@Override
	protected void onClickExec(View v) {
		// Only the header back button is handled; other clicks are ignored.
		switch (v.getId()) {
			case R.id.fragment_sns_settings_account_menu_header_left_lbutton:
				prevFragment();
				break;
			default:
				break;
		}
	}

	private void init(final View view, LayoutInflater inflater) {
		final Context context = getActivityNotNull().getApplicationContext();
		final UserInfoManager userInfoManager = UserInfoManager.getInstance(context);

		view.findViewById(R.id.fragment_sns_settings_account_menu_header_left_lbutton).setOnClickListener(this);

		// メールアドレス登録・変更リンク
		final LinearLayout mailMenuLayout = (LinearLayout) view.findViewById(R.id.fragment_sns_settings_account_menu_mail_layout);
		// Each section layout is emptied before its single RoundTableView is added, so the section
		// holds only that table.
		mailMenuLayout.removeAllViews();
		CellContent cell = new CellContent(getStringSafety(R.string.sns_settings_mail_menu_mail_word), null, true, hh.mail_register);
		RoundTableView roundTable = new RoundTableView(context, cell, this, TABLE_VIEW_MARGIN);
		mailMenuLayout.addView(roundTable);

		// SNS連携
		initSnsView(view, inflater);

		// ログアウト
		if (userInfoManager.isRegistSns()) {
			// The logout cell is built and made visible only for SNS-registered users; otherwise
			// the layout keeps the visibility its layout file gives it.
			final LinearLayout logoutMenuLayout = (LinearLayout) view.findViewById(R.id.fragment_sns_settings_account_menu_logout_layout);
			logoutMenuLayout.removeAllViews();
			cell = new CellContent(getString(R.string.sns_settings_mail_menu_logout_word), null, true, hh.logout);
			roundTable = new RoundTableView(context, cell, this, TABLE_VIEW_MARGIN);
			logoutMenuLayout.addView(roundTable);
			logoutMenuLayout.setVisibility(View.VISIBLE);
		}

		// メルマガ登録・解除
		if (userInfoManager.isRIDDUser()) {
			// The mail magazine switch exists only for RIDD users, so mailMagazineSlideButton
			// stays null otherwise, which changeSettingMailMagazine allows for.
			initMailMagazineView(view, inflater);
		}
	}

	private void initMailMagazineView(final View view, LayoutInflater inflater) {
		final Context context = getActivityNotNull().getApplicationContext();

		List<View> vList = new ArrayList<View>();
		final View mmChild = inflater.inflate(R.layout.item_cell_toggle_setting, null);
		((TextView) mmChild.findViewById(R.id.item_cell_account_sns_setting_layout_nameOf_textView)).setText(getString(R.string.sns_settings_mm_menu_mail_magazine_word));
		mailMagazineSlideButton = (SlideButton) mmChild.findViewById(R.id.item_cell_account_sns_setting_layout_slideButton);
		mailMagazineSlideButton.setTag(hh.mail_magazine);
		// OnCheckedChangeListener をnullにしないと checkedが反転し onCheckedChanged が２回コール される
		mailMagazineSlideButton.setOnCheckedChangeListener(null); // slideButtonにコールバックがはいっているので解除
		// Checked means not receiving, so a subscribed user sees the switch unchecked, and
		// changeSetting later sends the negation of the new checked state as the receive flag.
		final boolean tempChecked = !UserInfoManager.getInstance(context).isReceiveMailMagazine();
		mailMagazineSlideButton.a(tempChecked, false);
		mailMagazineSlideButton.setOnCheckedChangeListener(this);

		vList.add(mmChild);

		final LinearLayout mailMagazineLayout = (LinearLayout) view.findViewById(R.id.fragment_sns_settings_account_menu_mail_magazine_layout);
		mailMagazineLayout.removeAllViews();
		// Round Table View
		final RoundTableView rv = new RoundTableView(context, vList, this, TABLE_VIEW_MARGIN, 0);
		mailMagazineLayout.addView(rv);
		mailMagazineLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the three SNS rows from the same row layout in the order Facebook, Twitter, mixi, and
	 * puts them in one RoundTableView. Only the strings, drawables, tags and link accessors differ
	 * between rows.
	 */
	@SuppressLint("CutPasteId")
	private void initSnsView(final View view, LayoutInflater inflater) {
		final Context context = getActivityNotNull().getApplicationContext();

		List<View> vList = new ArrayList<View>();

		final View fbChild = inflater.inflate(R.layout.item_cell_account_sns_setting, null);
		// A row's view fields must be assigned before that row's snsSwitchChange call, because
		// changeStatusSnsView writes to them. The call touches only the row named by its tag, so
		// rows not built yet are untouched.
		facebookStatusLinearLayout = (LinearLayout) fbChild.findViewById(R.id.item_cell_account_sns_setting_name_linearLayout);
		facebookTitleTextView = (TextView) fbChild.findViewById(R.id.item_cell_account_sns_setting_layout_nameOf_textView);
		facebookTitleTextView.setText(R.string.fragment_sns_settings_account_menu_facebook_register_title);
		facebookAccountTextView = (TextView) fbChild.findViewById(R.id.item_cell_account_sns_setting_user_name_textView);
		((TextView) fbChild.findViewById(R.id.item_cell_account_sns_setting_name_nameOf_textView)).setText(R.string.fragment_sns_settings_account_menu_facebook_register_title);
		facebookImageView = (ImageView) fbChild.findViewById(R.id.item_cell_account_sns_setting_imageView);
		facebookImageView.setImageResource(R.drawable.sns_hanging_facebook);
		facebookSlideButton = (SlideButton) fbChild.findViewById(R.id.item_cell_account_sns_setting_layout_slideButton);
		facebookSlideButton.setTag(hh.facebook);
		// A row starts as linked when its info manager returns a non-empty value: a() for Facebook
		// and Twitter, b() for mixi.
		snsSwitchChange(hh.facebook, StringUtil.isNotEmpty(getFacebookManager().getInfoManager().a()));
		vList.add(fbChild);

		final View twChild = inflater.inflate(R.layout.item_cell_account_sns_setting, null);
		twitterStatusLinearLayout = (LinearLayout) twChild.findViewById(R.id.item_cell_account_sns_setting_name_linearLayout);
		twitterTitleTextView = (TextView) twChild.findViewById(R.id.item_cell_account_sns_setting_layout_nameOf_textView);
		twitterTitleTextView.setText(R.string.fragment_sns_settings_account_menu_twitter_register_title);
		twitterAccountTextView = (TextView) twChild.findViewById(R.id.item_cell_account_sns_setting_user_name_textView);
		((TextView) twChild.findViewById(R.id.item_cell_account_sns_setting_name_nameOf_textView)).setText(R.string.fragment_sns_settings_account_menu_twitter_register_title);
		twitterImageView = (ImageView) twChild.findViewById(R.id.item_cell_account_sns_setting_imageView);
		twitterImageView.setImageResource(R.drawable.sns_hanging_twitter);
		twitterSlideButton = (SlideButton) twChild.findViewById(R.id.item_cell_account_sns_setting_layout_slideButton);
		twitterSlideButton.setTag(hh.twitter);
		snsSwitchChange(hh.twitter, StringUtil.isNotEmpty(getTwitterManager().getInfoManager().a()));
		vList.add(twChild);

		// mixiアカウント登録・解除
		final View mxChild = inflater.inflate(R.layout.item_cell_account_sns_setting, null);
		mixiStatusLinearLayout = (LinearLayout) mxChild.findViewById(R.id.item_cell_account_sns_setting_name_linearLayout);
		mixiTitleTextView = (TextView) mxChild.findViewById(R.id.item_cell_account_sns_setting_layout_nameOf_textView);
		mixiTitleTextView.setText(R.string.fragment_sns_settings_account_menu_mixi_register_title);
		mixiAccountTextView = (TextView) mxChild.findViewById(R.id.item_cell_account_sns_setting_user_name_textView);
		((TextView) mxChild.findViewById(R.id.item_cell_account_sns_setting_name_nameOf_textView)).setText(R.string.fragment_sns_settings_account_menu_mixi_register_title);
		mixiImageView = (ImageView) mxChild.findViewById(R.id.item_cell_account_sns_setting_imageView);
		mixiImageView.setImageResource(R.drawable.sns_hanging_mixi);
		mixiSlideButton = (SlideButton) mxChild.findViewById(R.id.item_cell_account_sns_setting_layout_slideButton);
		mixiSlideButton.setTag(hh.mixi);
		snsSwitchChange(hh.mixi, StringUtil.isNotEmpty(getMixiManager().getInfoManager().b()));
		vList.add(mxChild);

		final LinearLayout snsLayout = (LinearLayout) view.findViewById(R.id.fragment_sns_settings_account_menu_sns_layout);
		snsLayout.removeAllViews();
		// Round Table View
		final RoundTableView rv = new RoundTableView(context, vList, this, TABLE_VIEW_MARGIN, 0);
		snsLayout.addView(rv);
	}

	@Override
	public void onCellClick(ViewGroup parent, View view, int position, long id) {
		try {
			if (!checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
				return;
			}
		} catch (CoreException e1) {
		}
		// Routing relies on the clicked view's tag being one of hh.mail_register,
		// hh.cameranid_management or hh.logout; any other tag does nothing.
		final hh tag = (hh) view.getTag();
		if (hh.mail_register.equals(tag)) {
			try {
				// The mail cell records an analytics stamp and fetches the mail address status;
				// any screen change happens in the callback, not here.
				stampAsync(k.SETTING_ACCOUNT_MAIL_MENU_BTN, true);
				startGetMailAddressStatusTask(mMoveMailAddressSettingCallback);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		} else if (hh.cameranid_management.equals(tag)) {
			// With buttonTag cleared and nextFragmentClick raised, no switch change is pending,
			// and switch events are ignored until onResume.
			buttonTag = null;
			nextFragmentClick = true;
			stampAsync(k.OTHER_SETTING_ID, true);
			nextFragment(new SnsSettingsIdManagementFragment());
		} else if (hh.logout.equals(tag)) {
			try {
				// Logout also begins with the mail status request, handled by the logout-dialog
				// callback.
				startGetMailAddressStatusTask(mMoveLogoutDialogCallbackMail);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Routes a positive button by dialog id. 401 and 402 are the fixed ids of the two logout
	 * confirmation dialogs, and other ids are ordinals of hh constants. onCheckedChanged also
	 * calls this directly with the toggled tag's ordinal, so a toggle without a dialog still
	 * reaches changeSetting.
	 */
	@Override
	public void onDialogPositiveClick(int id) {
		Logger.debug(TAG, "onDialogPositiveClick id=%d", id);
		try {
			// Dialog 401's positive button leads to mail address settings, and dialog 402's
			// positive button logs out; both first require network.
			if (401 == id) {
				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					// メール設定画面へ遷移
					startGetMailAddressStatusTask(mMoveMailAddressSettingCallback);
				}
			} else if (402 == id) {
				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					// ログアウト処理
					startSnsAccountLogoutTask();
				}
			} else if (hh.unconnect_network.ordinal() == id) {
				// Positive on the no-network alert only restores the switch.
				notChangeSetting();
			} else if (hh.facebook_select_account.ordinal() == id) {
				// Positive in the Facebook account dialog allows SSO with fallback before linking
				// proceeds.
				mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
				changeSetting();
			} else if (hh.facebook.ordinal() == id || hh.twitter.ordinal() == id
					|| hh.mixi.ordinal() == id || hh.confirm_dialog.ordinal() == id) {

				changeSetting();
			} else if (hh.mail_magazine.ordinal() == id) {

				changeSetting();
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}

	}

	/**
	 * On dialog 401 the negative button carries the logout label, so it logs out. On 402 the
	 * negative button is Cancel and does nothing. The Facebook account dialog's negative button
	 * still links, with SSO suppressed, and any other negative button restores the switch.
	 */
	@Override
	public void onDialogNegativeClick(int id) {
		Logger.debug(TAG, "onDialogNegativeClick id=%d", id);
		try {

			if (401 == id) {
				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					// ログアウトタスク実行
					startSnsAccountLogoutTask();
				}
			} else if (402 != id) {
				if (hh.facebook_select_account.ordinal() == id) {
					mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
					changeSetting();
				} else {
					notChangeSetting();
				}
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Dismissing a dialog restores the pending switch, except for the two logout dialogs, which
	 * have no switch behind them.
	 */
	@Override
	public void onDialogCancel(int id) {
		Logger.debug(TAG, "onDialogCancel id=%d", id);
		if (401 != id && 402 != id) {
			notChangeSetting();
		}
	}

	/**
	 * For Twitter and Facebook the signed-in account ID is checked with idsIdCheck against the ID
	 * stored for the IDS account. A match proceeds to the unique-check modify request, and a
	 * mismatch unlinks that SNS with a toast. mixi skips the ID check and only verifies its token.
	 */
	@Override
	public void onAuthSuccess(String snsType) {
		Logger.debug(TAG, "onAuthSuccess %s", snsType);
		if (SnsConstants.twitterName.equals(snsType)) {
			try {
				if (idsIdCheck(getTwitterManager().getInfoManager().c(), getUserInfo().getIdsTwitterId())) {
					// Twitter shows progress here; the Facebook branch relies on the progress
					// onActivityResult shows for a non-cancelled result.
					showProgress();
					startSnsAccountModifyWithUniqueCheck();
				} else {
					dismissProgress();
					// logout resets the switch to unlinked and, for Twitter, also starts the
					// server-side release.
					logout(hh.twitter);
					ToastUtils.showToast(getActivityNotNull(), R.string.toast_snssetting_othe_twitter_account);
				}
			} catch (CoreException e) {
				dismissProgress();
				Logger.logException(e);
			}
		} else if (SnsConstants.facebookName.equals(snsType)) {
			try {
				if (idsIdCheck(getFacebookManager().getInfoManager().d(), getUserInfo().getIdsFacebookId())) {
					startSnsAccountModifyWithUniqueCheck();
				} else {
					dismissProgress();
					logout(hh.facebook);
					ToastUtils.showToast(getActivityNotNull(), R.string.toast_snssetting_othe_facebook_account);
				}
			} catch (CoreException e) {
				dismissProgress();
				Logger.logException(e);
			}
		} else if (SnsConstants.mixiName.equals(snsType)) {
			try {
				MixiManager mixiManager = getMixiManager();
				mixiManager.hasValidToken(new gt(this, mixiManager));
			} catch (CoreException e) {
				dismissProgress();
				Logger.logException(e);
			}
		}
	}

	@Override
	public void onAuthError(String message) {
		Logger.debug(TAG, "onAuthError %s", message);
		onCancel();
		try {
			if (hh.twitter.equals(buttonTag)) {
				getTwitterManager().logout();
				ToastUtils.showToast(getActivityNotNull(), 2131493738);
			} else if (hh.facebook.equals(buttonTag)) {
				getFacebookManager().logout();
				ToastUtils.showToast(getActivityNotNull(), 2131493461);
			} else if (hh.mixi.equals(buttonTag)) {
				getMixiManager().logout();
				ToastUtils.showToast(getActivityNotNull(), 2131493479);
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCancel() {
		Logger.debug(TAG, "onCancel");
		dismissProgress();
		notChangeSetting();
	}

	/**
	 * Facebook and Twitter unlink through the release API with progress shown, while mixi only
	 * logs out locally. The switch is reset to unlinked afterwards even if starting the task
	 * threw, so the row shows unlinked before the server answers.
	 */
	final void logout(hh tag) {
		try {
			if (hh.facebook.equals(tag) || hh.twitter.equals(tag)) {
				showProgress();
				startSnsAccontReleaseTask(tag);
			} else if (hh.mixi.equals(tag)) {
				getMixiManager().logout();
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
		snsSwitchChange(tag, false);
	}

	/**
	 * Puts the pending switch back to its state before the toggle, the negation of
	 * isButtonChecked. For example, a user links Twitter by unchecking its switch, so
	 * isButtonChecked is false and the switch is set back with true.
	 */
	final void notChangeSetting() {
		if (hh.twitter.equals(buttonTag)) {
			twitterSlideButton.setOnCheckedChangeListener(null);
			twitterSlideButton.a(!isButtonChecked, false);
			twitterSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
		} else if (hh.facebook.equals(buttonTag)) {
			facebookSlideButton.setOnCheckedChangeListener(null);
			facebookSlideButton.a(!isButtonChecked, false);
			facebookSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
		} else if (hh.mixi.equals(buttonTag)) {
			mixiSlideButton.setOnCheckedChangeListener(null);
			mixiSlideButton.a(!isButtonChecked, false);
			mixiSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
		} else if (hh.mail_magazine.equals(buttonTag)) {
			// The mail magazine goes through changeSettingMailMagazine, which does nothing when
			// the switch was never built.
			changeSettingMailMagazine(!isButtonChecked);
		}
	}

	/**
	 * Sets the mail magazine switch with its listener detached so the change does not re-enter
	 * onCheckedChanged.
	 */
	final void changeSettingMailMagazine(boolean checked) {
		if (mailMagazineSlideButton != null) {
			mailMagazineSlideButton.setOnCheckedChangeListener(null);
			mailMagazineSlideButton.a(checked, false);
			mailMagazineSlideButton.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Carries out the pending toggle. For an SNS, isButtonChecked true means unlink, which logs an
	 * analytics event and calls logout. False means link: Facebook and Twitter first ask the
	 * server which accounts are linked, while mixi starts its own authorization. Any exception is
	 * only logged.
	 */
	private void changeSetting() {
		try {
			if (hh.facebook.equals(buttonTag)) {
				if (isButtonChecked) {
					trackEvent("アカウント画面", "facebookアカウント", "OFF", -1);
					logout(buttonTag);
				} else {
					// SSO
					// checkAccountIdTaskをコールする
					showProgress();

					startCheckAccountIdTask(mCheckAccountLinkTaskCallback);
				}
			} else if (hh.twitter.equals(buttonTag)) {
				if (isButtonChecked) {
					trackEvent("アカウント画面", "Twitterアカウント",
							"OFF", -1);
					logout(buttonTag);
				} else {
					// SSO
					// checkAccountIdTaskをコールする
					showProgress();

					startCheckAccountIdTask(mCheckAccountLinkTaskCallback);
				}
			} else if (hh.mixi.equals(buttonTag)) {
				if (isButtonChecked) {
					trackEvent("アカウント画面", "mixiアカウント",
							"OFF", -1);
					logout(buttonTag);
				} else {
					// mixi認証開始
					showProgress();

					// This fragment is passed as the AuthCallback that receives the mixi
					// authorization result.
					getMixiManager().authorize(-1, this);
				}
			} else if (hh.mail_magazine.equals(buttonTag)) {
				// For example, unchecking the switch gives isButtonChecked false, so willSwitchOn
				// is true and the request asks to receive.
				final boolean willSwitchOn = !isButtonChecked;

				startUpdateMailMagazineStatus(willSwitchOn);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!nextFragmentClick) {
			buttonTag = (hh) buttonView.getTag();
			Logger.debug(TAG, "onCheckedChanged buttonTag=%s isChecked=%s", buttonTag.name(), isChecked);
			this.isButtonChecked = isChecked;

			try {
				if (calvizo.core.http.AppUtils.isNetworkAvailable(getActivityNotNull())) {
					UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
					boolean isRegistSns = userInfoManager.isRegistSns();
					// In the analytics flags, the action type is "1" when the switch was
					// unchecked, which means linking, and sns_flg is "1" for SNS-registered users.
					final LinkedHashMap<l, String> actionFlg = new LinkedHashMap<l, String>();
					if (hh.facebook.equals(buttonTag)) {
						actionFlg.put(l.fb_action_type, !isChecked ? "1" : "0");
						actionFlg.put(l.sns_flg, isRegistSns ? "1" : "0");
						stampAsync(k.SNS_FACEBOOK_ON_OFF, actionFlg, true);
					} else if (hh.twitter.equals(buttonTag)) {
						actionFlg.put(l.tw_action_type, !isChecked ? "1" : "0");
						actionFlg.put(l.sns_flg, isRegistSns ? "1" : "0");
						stampAsync(k.SNS_TWITTER_ON_OFF, actionFlg, true);
					} else if (hh.mixi.equals(buttonTag)) {
						actionFlg.put(l.mi_action_type, !isChecked ? "1" : "0");
						actionFlg.put(l.sns_flg, isRegistSns ? "1" : "0");
						stampAsync(k.SNS_MIXI_ON_OFF, actionFlg);
					}

					// API接続
					if (!isButtonChecked && hh.facebook.equals(buttonTag)) {
						if (FacebookManager.installedFacebookApp(getActivityNotNull())) {
							showAlertSelectFacebookAccount();
						} else {
							onDialogPositiveClick(buttonTag.ordinal());
						}
					} else {
						onDialogPositiveClick(buttonTag.ordinal());
					}
				} else {
					// ネットワークに接続できません
					showAlertNetworkUnconnected();
				}
			} catch (CoreException e) {
				// A CoreException leaves the screen.
				Logger.logException(e);
				prevFragment();
			}
		}
	}

	/**
	 * Keyed by the ordinal of hh.unconnect_network, so the positive button, the negative button
	 * and cancelling all lead to notChangeSetting.
	 */
	private void showAlertNetworkUnconnected() {
		Bundle args = new Bundle();
		args.putString("message",
				getStringSafety(R.string.error_network_connection_title));
		args.putInt("dialog_id",
				hh.unconnect_network.ordinal());
		args.putInt("mode", 1);
		SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(),
				SnsSettingsAccountMenuFragment.this, args);
	}

	/**
	 * Keyed by the ordinal of hh.facebook_select_account. Both buttons continue to changeSetting
	 * and differ only in the Facebook login behavior they store, while cancelling restores the
	 * switch.
	 */
	private void showAlertSelectFacebookAccount() {
		Bundle args = new Bundle();
		args.putString("message",
				getStringSafety(R.string.sns_facebook_login_network));
		args.putInt("dialog_id",
				hh.facebook_select_account.ordinal());
		args.putInt("mode", 2);
		args.putString("label_nega",
				getString(R.string.dialog_button_mixi));
		SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(),
				SnsSettingsAccountMenuFragment.this, args);
	}

	/**
	 * Asks the server which SNS accounts are linked to the app token. A call while
	 * mCheckAccountLinkTask is still set is dropped, including one from updateSlideButtonState on
	 * resume. The task is passed to addTask before it is executed.
	 */
	final void startCheckAccountIdTask(final AsyncTaskCallback<ApiResponseSnsAccountsLinkDto> callback) {
		Logger.debug(TAG, "startCheckAccountIdTask");

		if (null == mCheckAccountLinkTask) {
			mCheckAccountLinkTask = new he(
					SnsSettingsAccountMenuFragment.this, getActivityNotNull(), callback);
			addTask(mCheckAccountLinkTask);

			ApiRequestDto dto = new ApiRequestDto();
			dto.token = getAppToken();
			mCheckAccountLinkTask.executeSafety(dto);
		}
	}

	/**
	 * Re-reads link state on resume. With network and at least one SNS linked locally, the server
	 * check's callback decides the switches; otherwise they follow local data. For example,
	 * offline with only Twitter linked gives Facebook unlinked, Twitter linked and mixi unlinked.
	 */
	private void updateSlideButtonState() {
		boolean facebookLinked = StringUtil
				.isNotEmpty(getFacebookManager().getInfoManager().a());
		boolean twitterLinked = StringUtil
				.isNotEmpty(getTwitterManager().getInfoManager().a());
		boolean mixiLinked = StringUtil
				.isNotEmpty(getMixiManager().getInfoManager().b());

		if (calvizo.core.http.AppUtils.isNetworkAvailable(getActivityNotNull())
				&& (facebookLinked || twitterLinked || mixiLinked)) {
			// IDSからFBTwidをget
			startCheckAccountIdTask(mCheckAccountLinkTaskCallback);
		} else {
			snsSwitchChange(hh.facebook, facebookLinked);
			snsSwitchChange(hh.twitter, twitterLinked);
			snsSwitchChange(hh.mixi, mixiLinked);
		}
	}

	/**
	 * isBefore means linked. The row's look is updated first, then the switch is set to the
	 * negation with its listener detached, so a linked SNS shows an unchecked switch. Tags other
	 * than the three SNS change nothing.
	 */
	final void snsSwitchChange(hh tag, boolean isBefore) {
		try {
			changeStatusSnsView(tag, isBefore);
			if (hh.twitter.equals(tag)) {
				twitterSlideButton.setOnCheckedChangeListener(null);
				twitterSlideButton.a(!isBefore, false);
				twitterSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
			} else if (hh.facebook.equals(tag)) {
				facebookSlideButton.setOnCheckedChangeListener(null);
				facebookSlideButton.a(!isBefore, false);
				facebookSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
			} else if (hh.mixi.equals(tag)) {
				mixiSlideButton.setOnCheckedChangeListener(null);
				mixiSlideButton.a(!isBefore, false);
				mixiSlideButton.setOnCheckedChangeListener(SnsSettingsAccountMenuFragment.this);
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * For a linked SNS the off-variant drawable is shown, the plain title is hidden and the status
	 * row with the account name is shown; unlinked reverses all three. A null or empty account
	 * name is shown as an empty string.
	 */
	private void changeStatusSnsView(hh tag, boolean isBefore) {
		if (hh.twitter.equals(tag)) {
			twitterImageView.setImageResource(isBefore ? R.drawable.sns_hanging_twitter_off
					: R.drawable.sns_hanging_twitter); // OFF/ON
			twitterTitleTextView.setVisibility(isBefore ? View.GONE : View.VISIBLE); // OFF/ON
			twitterStatusLinearLayout.setVisibility(isBefore ? View.VISIBLE
					: View.GONE);
			if (isBefore) {
				String twiNameStr = getTwitterManager().getInfoManager().d();
				twitterAccountTextView.setText(StringUtil.isNotEmpty(twiNameStr) ? twiNameStr : "");
			}
		} else if (hh.facebook.equals(tag)) {
			facebookImageView
					.setImageResource(isBefore ? R.drawable.sns_hanging_facebook_off
							: R.drawable.sns_hanging_facebook);
			facebookTitleTextView.setVisibility(isBefore ? View.GONE : View.VISIBLE);
			facebookStatusLinearLayout.setVisibility(isBefore ? View.VISIBLE
					: View.GONE);
			if (isBefore) {
				String facebookNameStr = getFacebookManager().getInfoManager().c();
				facebookAccountTextView.setText(StringUtil.isNotEmpty(facebookNameStr) ? facebookNameStr
						: "");
			}
		} else if (hh.mixi.equals(tag)) {
			mixiImageView
					.setImageResource(isBefore ? R.drawable.sns_hanging_mixi_off
							: R.drawable.sns_hanging_mixi);
			mixiTitleTextView.setVisibility(isBefore ? View.GONE : View.VISIBLE);
			mixiStatusLinearLayout.setVisibility(isBefore ? View.VISIBLE : View.GONE);
			if (isBefore) {
				String mixiNameStr = getMixiManager().getInfoManager().a();
				mixiAccountTextView.setText(StringUtil.isNotEmpty(mixiNameStr) ? mixiNameStr : "");
			}
		}
	}

	/**
	 * A failed response, like a CoreException, dismisses progress, shows a common error and leaves
	 * the screen. For Facebook and Twitter the signed-in ID is compared with the ID the server
	 * returned. On a match that ID is stored in UserInfoManager and the token is verified next,
	 * passing isBefore along. On a mismatch the switch is reset and the SNS logged out locally
	 * without the release API. mixi goes straight to the token check.
	 */
	final void checkSnsAccount(ApiResponseSnsAccountsLinkDto result, hh tag, boolean isBefore) {
		try {
			if (!ApiRequestCommonTask.isSuccess(result)) {
				// エラー
				dismissProgress();
				showToastCommonError();
				prevFragment();
			} else if (hh.facebook.equals(tag)) {
				// 現在ログイン中のFBアカウント
				String facebookId = getFacebookManager().getInfoManager().d();
				// 紐づけ対象のFBアカウント
				String linkTargetFacebookId = result.facebookId;
				if (idsIdCheck(facebookId, linkTargetFacebookId)) {
					// UserInfoのidsFacebookIdを更新
					UserInfoManager userInfoManager = getUserInfo();
					userInfoManager.setIdsFacebookId(linkTargetFacebookId);
					// 有効かチェック
					getFacebookManager().hasValidToken(new hf(this, isBefore));

				} else {
					dismissProgress();
					ToastUtils.showToast(getActivityNotNull(), R.string.toast_snssetting_othe_facebook_account);
					snsSwitchChange(hh.facebook, false);
					getFacebookManager().logout();
				}
			} else if (hh.twitter.equals(tag)) {
				TwitterManager twitterManager = getTwitterManager();
				String twitterId = twitterManager.getInfoManager().c();
				String linkTargetTwitterId = result.twitterId;
				if (idsIdCheck(twitterId, linkTargetTwitterId)) {
					// UserInfoのidsTwitterIdを更新
					UserInfoManager userInfoManager = getUserInfo();
					userInfoManager.setIdsTwitterId(linkTargetTwitterId);
					// 有効かチェック
					twitterManager.checkToken(new hg(this, twitterManager, isBefore));

				} else {
					dismissProgress();
					ToastUtils.showToast(getActivityNotNull(), R.string.toast_snssetting_othe_twitter_account);
					snsSwitchChange(hh.twitter, false);
					getTwitterManager().logout();
				}
			} else if (hh.mixi.equals(tag)) {
				MixiManager mixiManager = getMixiManager();
				mixiManager.hasValidToken(new gq(this, mixiManager));
			}
		} catch (CoreException e) {

			Logger.logException(e);
			dismissProgress();
			showToastCommonError();
			prevFragment();
		}
	}

	/**
	 * Dialog 402 (mode 4) has Cancel and Logout, and only its positive button acts. Dialog 401
	 * (mode 5) adds a separate cancel label, puts Logout on the negative button and leads to mail
	 * address settings from the positive button. Nothing is shown when no support fragment manager
	 * is available.
	 */
	final void showLogoutConfirmDialog(boolean isSnsMode) {
		final Bundle args = new Bundle();

		if (isSnsMode) {
			// SNS連携解除確認ダイアログ
			args.putInt("dialog_id", 402);
			args.putInt("mode", 4);
			args.putString("label_nega", getString(R.string.dialog_button_cancel));
			args.putString("label_posi", getString(R.string.dialog_button_logout));
			args.putString("message", getString(R.string.sns_settings_mm_menu_sns_logout_confirm));
		} else {
			// メールアドレス設定確認ダイアログ
			args.putInt("dialog_id", 401);
			args.putInt("mode", 5);
			args.putString("label_cancel", getString(R.string.dialog_button_cancel));
			args.putString("label_nega", getString(R.string.dialog_button_logout));
			args.putString("label_posi", getString(R.string.dialog_button_sns_set));
			args.putString("message", getString(R.string.sns_settings_mm_menu_mail_logout_confirm));
		}

		final FragmentManager supportFragmentManager = getSupportFragmentManager();
		if (supportFragmentManager != null) {
			SnsAlertDialogFragment.show(supportFragmentManager, SnsSettingsAccountMenuFragment.this, args);
		}
	}

	/**
	 * メールアドレス変更のための情報取得API実行.
	 */
	private void startGetMailAddressStatusTask(final AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> callback)
			throws CoreException {
		// Only one mail status request runs at a time. While mGetStatusTask is set, a second call
		// is dropped even when it passes the other callback, and no progress is shown for it.
		if (null == mGetStatusTask) {
			showProgress();

			mGetStatusTask = new ApiRequestSnsGetMailAddressStatusTask(getActivityNotNull(), callback);

			final ApiRequestSnsMailAddressStatusDto dto = new ApiRequestSnsMailAddressStatusDto();
			dto.token = getAppToken();
			dto.idsToken = CommonTokenInfoManager.getInstance(getActivityNotNull()).getEncodedIdsToken();
			addTask(mGetStatusTask);
			mGetStatusTask.executeSafety(dto);
		}
	}

	/**
	 * ソーシャルアカウントログアウトAPI実行.
	 * 
	 * @param tag 解除するSNS
	 */
	private void startSnsAccontReleaseTask(hh tag)
			throws CoreException {
		Logger.debug("startSnsAccontReleaseTask");

		// A call while a release task is still set does nothing; logout has already shown progress
		// and still resets the switch.
		if (null == mSnsAccontReleaseTask) {
			final ApiRequestSnsReleaseSnsDto dto = new ApiRequestSnsReleaseSnsDto();
			dto.token = getAppToken();
			dto.idsToken = CommonTokenInfoManager.getInstance(getActivityNotNull()).getEncodedIdsToken();

			mSnsAccontReleaseTask = new gv(SnsSettingsAccountMenuFragment.this, getActivityNotNull(),
					mSnsAccontReleaseTaskCallback, tag);
			mSnsAccontReleaseTask.execute(dto);
		}
	}

	/**
	 * ログアウトAPIタスク.
	 */
	private void startSnsAccountLogoutTask() {
		// Not guarded: each call replaces mLogoutTask. Besides both tokens, the request describes
		// the device by UUID, OS, push registration ID and locale string, such as "ja_JP" for
		// Japanese in Japan. A CoreException while building it only dismisses progress.
		try {
			final FragmentActivity activity = getActivityNotNull();
			mLogoutTask = new hc(
					SnsSettingsAccountMenuFragment.this,
					activity,
					new hb(
							this, activity));
			final ApiRequestLogoutDto requestDto = new ApiRequestLogoutDto();
			requestDto.token = getAppToken();
			requestDto.idsToken = CommonTokenInfoManager.getInstance(activity).getEncodedIdsToken();
			requestDto.uuid = UserInfoManager.getInstance(activity).getUUID();
			requestDto.os = DeviceUtil.getOSForAPI();
			requestDto.locale = Locale.getDefault().toString();
			requestDto.deviceToken = GCMManager.getRegistrationId(activity);
			showProgress();

			mLogoutTask.execute(requestDto);
			addTask(mLogoutTask);

		} catch (CoreException e) {
			dismissProgress();
		}
	}

	/**
	 * 連携アカウント情報変更APIタスク.
	 */
	private void startSnsAccountModifyWithUniqueCheck() throws CoreException {

		Logger.debug("startSnsAccountModifyWithUniqueCheck");

		// When a modify request is still held, the flow ends here with progress dismissed, so the
		// progress the caller showed is not left up.
		if (mAccountModifyWithUniqueCheckTask != null) {
			dismissProgress();
		} else {

			final ApiRequestSnsAccountUniqueCheckDto dto = new ApiRequestSnsAccountUniqueCheckDto();

			// Only the ID of the SNS being linked is filled in; for mixi or any other tag neither
			// ID is set.
			if (hh.facebook.equals(buttonTag)) {
				dto.facebookId = getFacebookManager().getInfoManager().d();
			} else if (hh.twitter.equals(buttonTag)) {
				dto.twitterId = String.valueOf(getTwitterManager().getInfoManager().c());
			}

			dto.token = getAppToken();
			dto.idsToken = CommonTokenInfoManager.getInstance(getActivityNotNull()).getEncodedIdsToken();

			mAccountModifyWithUniqueCheckTask = new gw(this, getActivityNotNull(),
					mAccountModifyWithUniqueCheckTaskCallback);
			addTask(mAccountModifyWithUniqueCheckTask);

			mAccountModifyWithUniqueCheckTask.executeSafety(dto);
		}

	}

	/**
	 * メルマガ状態更新タスク実行メソッド.
	 * @param status 受信するかどうか
	 */
	private void startUpdateMailMagazineStatus(final boolean status) {
		final Context context = getActivityNotNull().getApplicationContext();

		// Not kept in a field, so every call starts a new request, and its callback is built with
		// the application context.
		final ApiRequestCommonTask<ApiRequestRIDDMailMagazineStatusDto, ApiResponseRIDDMailMagazineStatusDto> task =
				new gs(this, context, new gr(this, context));

		final ApiRequestRIDDMailMagazineStatusDto dto = new ApiRequestRIDDMailMagazineStatusDto();
		dto.token = getAppToken();
		// "H" asks to receive the magazine and "0" to stop; unchecking the switch leads here with
		// status true, so "H" is sent.
		dto.cameranMmKbn = status ? "H" : "0";
		task.execute(dto);

		showProgress();
	}
}
