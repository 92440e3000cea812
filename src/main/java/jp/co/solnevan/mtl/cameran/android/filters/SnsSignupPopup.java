/*
 * Shows a bottom popup that lets a user who is not logged in sign up or log in with Facebook,
 * Twitter or a nickname-only account, and runs the authentication and API requests behind it.
 * startSignupFlow records tracking, builds the popup and lays out the buttons for the view mode.
 * onClick then routes by the tapped view's tag to an SNS token check, a signup request, the
 * welcome screen or the agreement screen. SNS authentication outcomes arrive through onSuccess,
 * onError and onCancel, which start a social login task, and the signup step chain runs through
 * continueSignup, skipStep and isStepAvailable. The lifecycle methods pass events to the Facebook
 * UiLifecycleHelper and the Twitter manager, and shared flags and held task fields block repeated
 * taps and duplicate requests.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.io.File;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.StateCallback;
import jp.co.solnevan.mtl.cameran.android.activity.AgreementActivity;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.WelcomeResultListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;

/**
 * SNSアカウントの登録方法を選択するポップアップ
 */
public class SnsSignupPopup implements View.OnClickListener, DialogCallback, FacebookLoginListener, RepairListener {

	final String TAG = SnsSignupPopup.class.getSimpleName();

	/**
	 * View mode 1 hides the nickname field, the Facebook button and the nickname signup button,
	 * leaving Twitter with an 84dp top margin.
	 */
	private static final int MODE_EVENT = 1;

	/**
	 * View mode 2 hides the nickname field, the Twitter button and the nickname signup button,
	 * leaving Facebook with an 84dp top margin.
	 */
	private static final int MODE_EVENT2 = 2;

	/**
	 * Dialog id used by the popup's own Facebook login when the Facebook app is installed; either
	 * answer restarts OAuth through startOauth with a chosen login behavior.
	 */
	private static final int DIALOG_TYPE_FB_AUTH_SELECTOR = 35;

	/**
	 * ダイアログのタイプ定義
	 */
	private static final int DIALOG_TYPE_FB_LINK_CONFIRMATION = 20;

	/**
	 * Facebookダイアログ表示タグ
	 */
	private static final int DIALOG_TYPE_FB_LOGIN_CONFIRMATION = 38;

	/**
	 * Dialog id for the single-button message shown when Twitter authentication reports an error.
	 */
	private static final int DIALOG_TYPE_TW_WEBVIEW_ERROR = 100;
	
	/**
	 * Dialog id for the single-button message shown when Facebook authentication reports an error.
	 */
	private static final int DIALOG_TYPE_FB_WEBVIEW_ERROR = 200;

	/**
	 * Facebook
	 */
	private static final String LOGIN_TYPE_FACEBOOK = "facebook";

	/**
	 * Twitter
	 */
	private static final String LOGIN_TYPE_TWITTER = "twitter";

	/**
	 * Cameran
	 */
	private static final String LOGIN_TYPE_CAMERAN = "cameran";

	/**
	 * Cameran Login
	 */
	private static final String ACTION_CAMERAN_LOGIN = "login";

	/**
	 * 利用規約同意
	 */
	private static final String ACTION_AGREEMENT = "agree";

	/**
	 * Signup step value that ends the step chain: continueSignup finishes the flow on it, and
	 * nextStep returns it for any step with no successor.
	 */
	private static final int STATUS_DEFAULT = 0;

	/** context */
	Context context;

	/** アクティビティ */
	private BaseActivity baseActivity;

	/**
	 * Set only by the SnsHomeActivity constructor; when present it takes precedence over
	 * baseActivity in getActivity and in the progress methods.
	 */
	private SnsHomeActivity homeActivity;

	/** dialog */
	Dialog dialog;

	/** FacebookManager */
	FacebookManager facebookManager;

	/** TwitterManager */
	TwitterManager twitterManager;

	/**
	 * Handles the mixi branch of startSnsOauth.
	 */
	private MixiShareManager thirdPartyManager;

	/** UiLifecycleHelper */
	private UiLifecycleHelper lifecycleHelper;

	/** user session */
	UserInfoManager userSession;

	/** ID情報保存 */
	TokenStore accountStore;

	/** User ID */
	String userKey;

	/** icon file */
	File iconCacheFile;

	/** ニックネーム */
	private EditText nicknameEdit;

	/** attention note */
	View attentionView;

	/** Facebookログイン用ボタン */
	private Button facebookButton;

	/** Twitterログイン用ボタン */
	private Button twitterButton;

	/** Cameran登録用ボタン */
	Button cameranButton;

	/** アイコンuri */
	private String iconUrl;

	/**
	 * Progress indicator inside the popup layout; null until buildPopup runs, and the progress
	 * methods toggle it together with the host's progress.
	 */
	private View progressView;

	/** ポップアップ */
	private PopupWindow popupWindow;

	/** ニックネームWatcher */
	private TextWatcher nicknameWatcher;

	/** 登録処理中フラグ */
	boolean signupInProgress;

	/** signup */
	private ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> signupTask;

	/** コールバック */
	private Callback<ApiResponseSnsSignupDto> signupCallback;

	/** 登録ステップ */
	int signupStep;

	/** 登録後のタブ遷移用リスナー */
	private OnTabSelectedListener registerListener;

	/**
	 * Facebook login mode; starts as SUPPRESS_SSO and is switched to SSO_WITH_FALLBACK or back by
	 * the answer to the Facebook account dialogs, then kept for later logins.
	 */
	private SessionLoginBehavior loginBehavior;

	/**
	 * Listener given to loginWithCallback, held until a dialog answer starts the Facebook session;
	 * onPause clears it.
	 */
	private FacebookLoginListener oauthCallback;

	/** popup表示flag */
	boolean popupVisible;

	/** login */
	ApiBaseTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> socialLoginTask;
	/**
	 * Passed to each SocialLoginTask started by the two social login methods.
	 */
	private Callback<ApiResponseMailAddressLoginDto> socialLoginCallback;

	/** ログイン結果 */
	ApiResponseMailAddressLoginDto mailLoginResponse;
	/**
	 * Passed to the SnsActivateTask created by activateSnsAccount.
	 */
	private Callback<ApiResponseDto> apiCallback;
	/**
	 * MODE_EVENT, MODE_EVENT2 or any other value for the normal layout; set by showPopup and read
	 * by layoutButtons.
	 */
	private int viewMode;
	ApiResponseSnsSignupDto signupResponse;
	/**
	 * Text of the nickname field, read on each click; submitSignup and socialLoginTwitter fill it
	 * from the SNS profile when it is blank.
	 */
	String nickname;
	/**
	 * Tag of the last tapped view; onError and onCancel use it to choose which SNS to log out of.
	 */
	String loginType;
	/** ヘッダ種別 */
	String headerType;
	/**
	 * Launch-source code; setPopupType sets it directly and applyViewType overwrites it from the
	 * header type.
	 */
	String sourceCode;

	private final String facebookType = "facebook";

	private final String cameranType = "cameran";

	private final String loginAction = "login";

	private final String agreeAction = "agree";

	private final String twitterType = "twitter";

	private final int defaultCode = 0;

	/**
	 * For a BaseActivity host, which then serves getActivity and the progress calls. Every
	 * listener and callback object is created before initManagers, and the popup itself is built
	 * later by showPopup.
	 */
	public SnsSignupPopup(BaseActivity activity) {

		nicknameWatcher = new LoginButtonWatcher(this);
		signupCallback = new SnsSignupCallback(this);
		loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
		popupVisible = true;
		apiCallback = new SignupCallback(this);
		socialLoginTask = null;
		socialLoginCallback = new MailLoginCallback(this);

		baseActivity = activity;
		initManagers(activity);

	};

	/**
	 * The popup of the SNS home (a tab host, not a BaseActivity): the home shows its progress.
	 *
	 * @param activity the home
	 * @param callback the home's refresh on login
	 */
	public SnsSignupPopup(SnsHomeActivity activity, StateCallback callback) {

		// Same field setup as the BaseActivity constructor, but only homeActivity is set, so
		// getActivity resolves through the home or its parent.
		nicknameWatcher = new LoginButtonWatcher(this);
		signupCallback = new SnsSignupCallback(this);
		loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
		popupVisible = true;
		apiCallback = new SignupCallback(this);
		socialLoginTask = null;
		socialLoginCallback = new MailLoginCallback(this);

		homeActivity = activity;
		initManagers(activity);
	}

	/** The launch source of the popup, as the home's tracking names it. */
	public void setPopupType(String popupType) {
		// applyViewType replaces this value whenever startSignupFlow runs.
		sourceCode = popupType;
	}

	/** The sub category (page) of the launch source. */
	public void setSubCategory(String subCategory) {
		// headerType also chooses the header text in buildPopup; startSignupFlow overwrites it
		// with its page URL argument.
		headerType = subCategory;
	}

	/** The host shows its progress over the popup: the sign-up goes on. */
	public void onProgressShown() {
		// Sets the flag that makes onClick ignore every tap and submitSignup refuse to start,
		// until handleSignupResult or a failed request in onClick clears it.
		signupInProgress = true;
	}

	/**
	 * 初期化。
	 *
	 * @param activity
	 */
	private void initManagers(Activity activity) {
		// The UiLifecycleHelper is built on the Facebook manager's status callback, so
		// facebookManager must be created first.
		facebookManager = new FacebookManager(activity);
		lifecycleHelper = new UiLifecycleHelper(activity, facebookManager.getStatusCallback());
		twitterManager = new TwitterManager(activity);
		thirdPartyManager = new MixiShareManager(activity);
		userSession = UserInfoManager.getInstance(activity);
		accountStore = TokenStore.loadFromPrefs(activity);
		// The application context is kept rather than the activity; dialogs and tracking use
		// getActivity instead.
		context = activity.getApplicationContext();
	}

	/**
	 * ViewのMargin設定。
	 *
	 * @param view
	 *            View
	 * @param top
	 *            上間隔
	 * @param bottom
	 *            下間隔
	 */
	private void setViewMargins(View view, int top, int bottom) {

		// Only LinearLayout and RelativeLayout parameters are changed; a view with other
		// parameters, or none, keeps its margins. setLayoutParams is called again so the new
		// margins take effect in layout.
		if (view != null) {
			if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = top;
				params.bottomMargin = bottom;
				view.setLayoutParams(params);
			} else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = top;
				params.bottomMargin = bottom;
				view.setLayoutParams(params);
			}
		}

	}

	/**
	 * ポップアップ表示
	 *
	 * @param anchor
	 * @param gravity
	 */
	public void showPopup(View anchor, int gravity, int x, int y, int viewMode) {

		// Builds a fresh popup only when none is showing, so repeated calls while it is open do
		// nothing. On any exception the window reference is dropped so the next call rebuilds it.
		try {
			if (popupWindow == null || !popupWindow.isShowing()) {
				popupVisible = true;

				this.viewMode = viewMode;

				// buildPopup must run first: it creates popupWindow and looks up the buttons that
				// the next two calls style and place.
				buildPopup();
				updateSocialButtons();
				layoutButtons();

				popupWindow.showAtLocation(anchor, gravity, x, y);
			}
		} catch (Exception e) {
			Logger.logException(e);
			popupWindow = null;
		}
	}

	/**
	 * Event Trackingのユーザー流入元毎の処理分岐 ＋ sourceCode設定
	 * 
	 * @param headerType
	 *            起動元
	 * 
	 */
	private void applyViewType(String headerType, String pageUrl) {
		// トラッキングページ識別ID
		int pageId = 110010;
		// Maps the launch source to a tracking view_type and a sourceCode. Example: "102" logs
		// view_type 9 and sets sourceCode 2, while "first_sign_up" logs no view_type and switches
		// the page id to 110000.
		LinkedHashMap<LogParam, String> extra = new LinkedHashMap<LogParam, String>();
		switch (headerType) {
		case "1":
			extra.put(LogParam.view_type, "4");
			sourceCode = "1";
			break;
		case "6":
			extra.put(LogParam.view_type, "1");
			sourceCode = "6";
			break;
		case "5":
			extra.put(LogParam.view_type, "3");
			sourceCode = "5";
			break;
		case "101":
			extra.put(LogParam.view_type, "7");
			sourceCode = "8";
			break;
		case "102":
			extra.put(LogParam.view_type, "9");
			sourceCode = "2";
			break;
		case "103":
			extra.put(LogParam.view_type, "10");
			sourceCode = "4";
			break;
		case "2":
			extra.put(LogParam.view_type, "11");
			sourceCode = "2";
			break;
		case "3":
			extra.put(LogParam.view_type, "12");
			sourceCode = "3";
			break;
		case "4":
			extra.put(LogParam.view_type, "13");
			sourceCode = "4";
			break;
		case "root_profile":
			extra.put(LogParam.view_type, "14");
			sourceCode = "8";
			break;
		case "root_find_friend":
			extra.put(LogParam.view_type, "15");
			sourceCode = "8";
			break;
		case "100":
			String addEventViewType = "";
			// This source logs the page URL as view_type when one is given, else 6.
			if (TextUtils.isEmpty(pageUrl)) {
				addEventViewType = "6";
			} else {
				addEventViewType = pageUrl;
			}
			extra.put(LogParam.view_type, addEventViewType);
			sourceCode = "8";
			break;
		case "first_sign_up":
			// 初回起動サインアップカード
			pageId = 110000;
			sourceCode = "7";
			break;
		case "104":
			extra.put(LogParam.view_type, "17");
			sourceCode = "8";
			break;
		// 起動元が不明の場合
		default:
			// Unknown sources log the page URL, or 16 when it is empty, and fall back to
			// sourceCode 8.
			String addViewType = "";
			if (TextUtils.isEmpty(pageUrl)) {
				addViewType = "16";
			} else {
				addViewType = pageUrl;
			}
			extra.put(LogParam.view_type, addViewType);
			sourceCode = "8";
			break;
		}
		// One event is sent per call, with page id 110010 unless the first-launch case changed it.
		EventTracker.trackEventWithOptions(getActivity(), pageId, extra);
	}

	/**
	 * Activate SNS account.
	 *
	 * @throws CoreException
	 */
	final void activateSnsAccount(String uuid, String emergencyToken, String idsToken, String token) throws CoreException {
		// buildActivateRequest throws before any task is created if an argument is missing; the
		// request result goes to apiCallback.
		ApiRequestSnsActivateDto param = buildActivateRequest(context, uuid, emergencyToken, idsToken, token);
		SnsActivateTask task = new SnsActivateTask(this, getActivity(), apiCallback);
		task.start(param);
	}

	/**
	 * Build API request for SNS account activation.
	 *
	 * @param context
	 * @param userid
	 * @param emergencyToken
	 * @param idsToken
	 * @param cameranToken
	 * @return
	 * @throws CoreException
	 *             context is null, or any of token is null or empty
	 */
	public static ApiRequestSnsActivateDto buildActivateRequest(Context context, final String userid, final String emergencyToken,
			final String idsToken, final String cameranToken) throws CoreException {

		// The user id and every token must be non-empty and the context present; otherwise
		// CoreException is thrown and no request is built.
		if (context == null || TextUtils.isEmpty(userid) || TextUtils.isEmpty(emergencyToken) || TextUtils.isEmpty(idsToken)
				|| TextUtils.isEmpty(cameranToken)) {
			throw new CoreException("any param is null");
		}

		ApiRequestSnsActivateDto param = new ApiRequestSnsActivateDto();
		param.uuid = userid;
		param.locale = DeviceUtil.getLocaleString(null);
		param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
		param.os = DeviceUtil.getOsVersionString();
		// The IDS token is passed through TokenStore.createToken together with the values
		// TokenStore reads from the emergency token.
		param.idsToken = TokenStore.createToken(idsToken, TokenStore.readValues(emergencyToken));
		param.token = cameranToken;
		return param;
	}

	/**
	 * 登録後遷移
	 *
	 * @param responseDto
	 */
	void handleSignupResult(ApiResponseDto responseDto) {

		// Hides progress first, so neither path leaves the screen blocked. If the host activity is
		// gone, only the in-progress flag and task are reset; otherwise the response goes to
		// ApiErrorHandler, the SNS-registered flag is cleared and the token store emptied before
		// the same reset.
		dismissProgress();
		Logger.debug("dismissProgress");

		if (getActivity() == null) {
			signupInProgress = false;
			signupTask = null;
			return;
		}
		ApiErrorHandler.handleErrorResponse(context, responseDto);

		userSession.setSnsRegister(false);
		accountStore.clearValues();

		// Clearing these last lets onClick and the signupTask check accept a new attempt.
		signupInProgress = false;
		signupTask = null;

	}

	/**
	 * ポップアップのフォーカス設定。
	 *
	 * @param focusable
	 *            true:フォーカス可能
	 */
	private void setPopupFocusable(boolean focusable) {
		// Needs both the popup and the context, else nothing changes. Focus, outside touch and a
		// background are set together, the combination PopupWindow uses to close on a touch
		// outside it; update applies the change to a popup already showing.
		if (popupWindow != null && context != null) {
			if (focusable) {

				Drawable drawable = (Drawable) context.getResources().getDrawable(R.color.sns_background_default);
				popupWindow.setBackgroundDrawable(drawable);

				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
			} else {
				popupWindow.setBackgroundDrawable(null);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(false);
			}
			popupWindow.update();
		}
	}

	/**
	 * ダイアログ表示
	 *
	 * @param dialogTag
	 */
	private void showDialog(int dialogTag) {

		// Builds the arguments every dialog uses: its id and the OK and cancel labels. The
		// Facebook choice dialogs replace the cancel label with one for picking another account,
		// and ids not listed show nothing.
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_id", dialogTag);
		bundle.putString("label_posi", context.getString(R.string.label_ok));
		bundle.putString("label_nega", context.getString(R.string.label_cancel));

		switch (dialogTag) {
		case DIALOG_TYPE_FB_WEBVIEW_ERROR:
			bundle.putInt("mode", 1);
			bundle.putString("message", context.getString(R.string.msg_fb_login_error));
			showSingleButtonDialog(bundle);
			break;
		case DIALOG_TYPE_TW_WEBVIEW_ERROR:
			bundle.putInt("mode", 1);
			bundle.putString("message", context.getString(R.string.msg_tw_login_error));
			showSingleButtonDialog(bundle);
			break;
		case DIALOG_TYPE_FB_LOGIN_CONFIRMATION:
		case DIALOG_TYPE_FB_AUTH_SELECTOR:
			bundle.putString("message", context.getString(R.string.msg_select_facebook_account));
			bundle.putString("label_nega", context.getString(R.string.label_sns_select_other_account));
			showTwoButtonDialog(bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 1ボタンのダイアログ表示
	 *
	 * @param bundle
	 */
	private void showSingleButtonDialog(Bundle bundle) {

		// At most one dialog is shown at a time: a call while the previous one is showing is
		// dropped, and its bundle with it.
		if (dialog != null && dialog.isShowing()) {
			return;
		}

		final int dialogTag = bundle.getInt("dialog_id");
		String posi = bundle.getString("label_posi");
		String message = bundle.getString("message");

		dialog = new Dialog(getActivity());
		// requestFeature must come before setContentView, as Android requires for window features;
		// the ColorDrawable of 0 makes the window background transparent.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.cameran_dialog_single_button_layout);

		dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);

		TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
		messageText.setText(message);

		Button ok = (Button) dialog.findViewById(R.id.dialog_positive_btn);
		ok.setText(posi);
		ok.setOnClickListener(new SnsDialogOkListener(this, dialogTag));

		dialog.show();

	}

	/**
	 * 2ボタンサブダイアログ表示
	 *
	 * @param bundle
	 */
	private void showTwoButtonDialog(Bundle bundle) {

		// Same one-dialog rule and window setup as the single-button dialog; each button's
		// listener is given this popup and the dialog id, whose values match the cases in
		// onPositiveClick and onNegativeClick.
		if (dialog != null && dialog.isShowing()) {
			return;
		}

		final int dialogTag = bundle.getInt("dialog_id");
		String posi = bundle.getString("label_posi");
		String nega = bundle.getString("label_nega");
		String message = bundle.getString("message");

		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.cameran_dialog_two_button_layout);

		dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);

		TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
		messageText.setText(message);

		Button ok = (Button) dialog.findViewById(R.id.dialog_positive_btn);
		ok.setText(posi);
		ok.setOnClickListener(new SnsDialogItemListener(this, dialogTag));

		Button cancel = (Button) dialog.findViewById(R.id.dialog_negative_btn);
		cancel.setText(nega);
		cancel.setOnClickListener(new SnsDialogCancelListener(this, dialogTag));

		dialog.show();

	}

	/**
	 * @param loginType
	 */
	private void startOauth(String loginType) {
		// Passes this popup as the FacebookLoginListener, so its onSuccess, onError and onCancel
		// receive the outcome.
		startSnsOauth(loginType, this);
	}

	/**
	 * oauthキャンセル。
	 *
	 * @param type
	 *            LOGIN_TYPE_FACEBOOK/LOGIN_TYPE_TWITTER
	 */
	private void cancelOauth(String type) {

		// Hides progress and logs out of the SNS whose name matches type; any other type, null
		// included, only hides progress.
		Logger.debug(TAG, "onCancel %s", type);

		dismissProgress();

		if (SnsConstants.twitterName.equals(type)) {
			twitterManager.logout();
		} else if (SnsConstants.facebookName.equals(type)) {
			facebookManager.logout();
		}
	}

	/**
	 * 連携の修復処理を開始する。
	 *
	 * @param type
	 */
	private void showAccountChooser(String type) {
		IncentiveManager incentive = new IncentiveManager(getActivity());
		incentive.repair(type, this);
	}

	/**
	 * 次のstep識別子
	 *
	 * @param plt
	 * @return int
	 */
	private int nextStep(int plt) {
		// Only steps 3 and 4 have successors: 3 goes to 4, 4 goes to 5, and every other value, 5
		// included, returns STATUS_DEFAULT, which ends the chain.
		int step = STATUS_DEFAULT;
		switch (plt) {
		case 3:
			step = 4;
			break;
		case 4:
			step = 5;
			break;
		default:
			break;
		}
		return step;
	}

	/**
	 * Facebookログイン
	 */
	final void loginWithFacebook() {
		// With the Facebook app installed, a dialog lets the user choose SSO or another account
		// before OAuth starts; otherwise OAuth starts at once with the current loginBehavior,
		// SUPPRESS_SSO unless a dialog changed it.
		Logger.debug("facebookLogin");
		if (FacebookManager.isFacebookInstalled(context)) {
			showDialog(DIALOG_TYPE_FB_AUTH_SELECTOR);
		} else {
			startOauth(SnsConstants.facebookName);
		}
	}

	/**
	 * ポップアップ作成。
	 */
	private void buildPopup() {
		// Inflated with no parent, so the popup's own width and height below set its size.
		ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sns_signup_layout, null, false);
		popupWindow = new PopupWindow(container);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Called right after the window exists; the popup is not showing yet, so update has
		// nothing visible to refresh.
		setPopupFocusable(true);

		// アニメーションスタイルを設定
		popupWindow.setAnimationStyle(R.style.AnimationTraslateInOut);

		// dismissイベント
		popupWindow.setOnDismissListener(new PopupDismissListener(this));

		// view取得
		TextView header = (TextView) container.findViewById(R.id.signup_message);
		nicknameEdit = (EditText) container.findViewById(R.id.signup_nickname_edittext);
		attentionView = container.findViewById(R.id.signup_attention_view);
		facebookButton = (Button) container.findViewById(R.id.signup_facebook_btn);
		twitterButton = (Button) container.findViewById(R.id.signup_twitter_btn);
		cameranButton = (Button) container.findViewById(R.id.signup_cameran_btn);

		// The login button and the agreement text share onClick with the SNS buttons; their tags
		// route them to the welcome and agreement screens.
		Button login = (Button) container.findViewById(R.id.signup_cameran_login_btn);
		login.setOnClickListener(this);
		login.setTag(ACTION_CAMERAN_LOGIN);

		TextView agreement = (TextView) container.findViewById(R.id.signup_agree_text);
		agreement.setOnClickListener(this);
		agreement.setTag(ACTION_AGREEMENT);

		progressView = (View) container.findViewById(R.id.signup_progress);

		// headerType chooses the message; after startSignupFlow it holds the page URL argument.
		// Example: "8" and "14" both give the profile message, and any unlisted value gives the
		// default one.
		if (header != null) {
			switch (headerType) {
			// フィルタ
			case "3":
				header.setText(R.string.label_signup_header_msg_filter);
				break;
			// いいね時
			case "7":
				header.setText(R.string.label_signup_header_msg_like);
				break;
			// コメント
			case "17":
				header.setText(R.string.label_signup_header_msg_comment);
				break;
			// プロフィール
			case "8":
			case "14":
				header.setText(R.string.label_signup_header_msg_profile);
				break;
			// フォロー
			case "6":
				header.setText(R.string.label_signup_header_msg_follow);
				break;
			// 壁紙設定
			case "19":
				header.setText(R.string.label_signup_header_msg_wallpaper);
				break;
			case "20":
				header.setText(R.string.msg_forward_subscription);
				break;
			default:
				header.setText(R.string.label_signup_header_msg);
				break;
			}
		}
	}

	/**
	 * ソーシャルボタン更新。
	 */
	private void updateSocialButtons() {

		// Each button shows its "on" image when its SNS already holds a token.
		boolean facebook = !TextUtils.isEmpty(facebookManager.getTokenStore().getToken());
		if (facebookButton != null) {
			facebookButton
					.setBackgroundResource(facebook ? R.drawable.selector_btn_login_facebook_on : R.drawable.selector_btn_login_facebook_off);
		}

		// The Twitter token is read the same way; both checks only look for a non-empty token, not
		// whether it is still accepted.
		boolean twitter = !TextUtils.isEmpty(twitterManager.getTokenStore().getToken());
		if (twitterButton != null) {
			twitterButton
					.setBackgroundResource(twitter ? R.drawable.selector_btn_login_twitter_on : R.drawable.selector_btn_login_twitter_off);
		}

	}

	/**
	 * 各ボタン表示。
	 */
	private void layoutButtons() {

        // Margins depend on viewMode. Example: MODE_EVENT gives top 0 and bottom 84dp, MODE_EVENT2
        // gives top 84dp and bottom 0, and any other mode gives 6dp for both.
        int topMargin = 0;
        
        int bottomMargin = 0;

        if (viewMode == MODE_EVENT) {
            bottomMargin = DisplayUtils.dpToPx(context, 84);
        } else if (viewMode == MODE_EVENT2) {
            topMargin = DisplayUtils.dpToPx(context, 84);
        } else {
            topMargin = DisplayUtils.dpToPx(context, 6);
            bottomMargin = topMargin;
        }

		// The nickname field is shown only in the normal mode, where the watcher is added and the
		// attention view gets a negative bottom margin equal to the top margin, e.g. -6dp.
		if (nicknameEdit != null && attentionView != null) {
			if (viewMode == MODE_EVENT || viewMode == MODE_EVENT2) {
				nicknameEdit.setVisibility(View.GONE);
			} else {
				nicknameEdit.setVisibility(View.VISIBLE);
				nicknameEdit.addTextChangedListener(nicknameWatcher);
	            setViewMargins(nicknameEdit, topMargin, bottomMargin);
	            setViewMargins(attentionView, 0, -topMargin);
			}
		}

		if (facebookButton != null) {
			if (viewMode == MODE_EVENT) {

				facebookButton.setVisibility(View.GONE);

			} else {

				facebookButton.setVisibility(View.VISIBLE);
				facebookButton.setOnClickListener(this);
				facebookButton.setTag(LOGIN_TYPE_FACEBOOK);
				setViewMargins(facebookButton, topMargin, bottomMargin);
			}
		}

		if (twitterButton != null) {
			if (viewMode == MODE_EVENT2) {
				twitterButton.setVisibility(View.GONE);
			} else {
				twitterButton.setVisibility(View.VISIBLE);
				twitterButton.setOnClickListener(this);
				twitterButton.setTag(LOGIN_TYPE_TWITTER);
				// Twitter and the nickname button take the margins swapped, so in MODE_EVENT the
				// 84dp lands above Twitter rather than below it.
				setViewMargins(twitterButton, bottomMargin, topMargin);
			}
		}

		// The nickname signup button appears only in the normal mode; each shown button gets its
		// tag here, which onClick reads as the login type.
		if (cameranButton != null) {
			if (viewMode == MODE_EVENT2 || viewMode == MODE_EVENT) {
				cameranButton.setVisibility(View.GONE);
			} else {
				cameranButton.setVisibility(View.VISIBLE);
				cameranButton.setOnClickListener(this);
				cameranButton.setTag(LOGIN_TYPE_CAMERAN);
				setViewMargins(cameranButton, bottomMargin, topMargin);
			}
		}
	}

	/**
	 * 登録実行。
	 *
	 * @throws CoreException
	 */
	final void submitSignup() throws CoreException {

		// This guard blocks repeated taps from sending a second signup. The flag is reset in
		// handleSignupResult, or in onClick when building the request fails.
		if (signupInProgress) {
			Logger.error(TAG, "連打防止");
			return;
		}

		signupInProgress = true;

		// Both SNS stores are read whichever button was used, so a signup carries every account
		// that is currently valid.
		SessionStore facebookState = facebookManager.getTokenStore();
		UserStore twitterState = twitterManager.getTokenStore();

		ApiRequestSnsSignupDto param = new ApiRequestSnsSignupDto();
		param.uuid = userSession.getOrCreateUuid();
		param.locale = DeviceUtil.getLocaleString(context);
		param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
		param.os = DeviceUtil.getOsVersionString();
		if (facebookState.isValid()) {
			param.facebookId = facebookState.getId();
			param.facebookName = facebookState.getName();
			param.facebookToken = facebookState.getToken();
		}
		// Twitter fields are sent only when the store is valid and also has a non-empty id.
		if (twitterState.isValid()) {
			String tempTwitterId = twitterState.getId();
			if (!TextUtils.isEmpty(tempTwitterId)) {
				param.twitterId = String.valueOf(tempTwitterId);
				param.twitterName = twitterState.getName();
				param.twitterScreenName = twitterState.getScreenName();
				param.twitterToken = twitterState.getToken();
				param.twitterTokenSecret = twitterState.getTokenSecret();
			}
		}
		// The phone number is sent only when the feature is enabled and a number exists, as its
		// SHA-256 hash.
		if (userSession.hasSnsAuthPhoneNo() && !TextUtils.isEmpty(userSession.getSnsSelfPhoneNo())) {
			param.phoneNumber = ContactUtil.toSha256(userSession.getSnsSelfPhoneNo());
		}
		// The cameran id and password are left empty; this request signs up by display name and
		// SNS data.
		param.cameranId = null;
		param.cameranPassword = null;

		// 入力データ
		if (LOGIN_TYPE_FACEBOOK.equals(loginType)) {
			// A blank nickname falls back to the Facebook name or the Twitter screen name; iconUrl
			// changes only when the SNS gives a non-empty icon URL, else it keeps any earlier
			// value. Example: a blank nickname with a valid Twitter store sends the screen name.
			if (StringUtils.isBlank((CharSequence) nickname)) {
				nickname = facebookState.getName();
			}
			if (facebookState.isValid()) {
				if (StringUtils.isNotEmpty(facebookState.getIconUrl())) {
					iconUrl = facebookState.getIconUrl();
				}
			}

		} else if (LOGIN_TYPE_TWITTER.equals(loginType)) {

			if (StringUtils.isBlank((CharSequence) nickname)) {
				nickname = twitterState.getScreenName();
			}
			if (twitterState.isValid()) {
				if (!TextUtils.isEmpty(twitterState.getIconUrl())) {
					iconUrl = twitterState.getIconUrl();
				}
			}

		}
		// For the nickname button, loginType is cameran, so the typed nickname and any earlier
		// iconUrl are sent unchanged.
		param.displayName = nickname;
		param.iconFile = iconUrl;

		iconCacheFile = new File(StorageUtil.externalPath(".icon"));

		// The task is kept in signupTask, which onClick checks before starting another; the
		// request is sent with setTokenRequired(false).
		signupTask = new SnsSignupTask(this, getActivity(), signupCallback);
		signupTask.setTokenRequired(false);
		signupTask.start(param);
	}

	/**
	 * 各種処理後に遷移。
	 */
	final void continueSignup() {

		// STATUS_DEFAULT finishes by closing the popup and opening the completion screen. A step
		// that isStepAvailable rejects is skipped through skipStep, which calls back here, and an
		// available one asks IncentiveManager for that step's incentive with userKey. Example:
		// step 3 with no unique id goes to 4, and if that is also unavailable, to 5 and then
		// STATUS_DEFAULT.
		if (signupStep == STATUS_DEFAULT) {

			dismissProgress();
			popupVisible = false;
			dismissPopup();

			showSignupComplete();

			// Clearing the task lets a later signup start.
			signupTask = null;
		}
		// 対象外ステップの場合は次へ
		else if (!isStepAvailable(signupStep)) {

			skipStep();

		} else {

			IncentiveManager receiver = new IncentiveManager(getActivity());
			receiver.requestIncentiveInfo(userKey, signupStep, new IncentiveGetListener(this));

		}
	}

	/**
	 * 登録完了画面へ遷移
	 *
	 */
	private void showSignupComplete() {

		// A CoreException from the message or the welcome screen start is logged and not rethrown,
		// so continueSignup finishes either way.
		try {

			// メッセージ表記
			LayoutUtil.setContentLayout(context, R.string.msg_comp_signup);

			// アクティビティ遷移
			SnsWelcomeActivity.startWelcomeForView(getActivity(), "8", headerType);

		} catch (CoreException e) {

			Logger.logException(e);
		}
	}

	/**
	 * 次の工程へ。
	 */
	final void skipStep() {
		// The recursion through continueSignup ends, because from any step nextStep reaches
		// STATUS_DEFAULT within three calls.
		signupStep = nextStep(signupStep);
		continueSignup();
	}

	/**
	 * Facebookでログイン。
	 *
	 * @throws CoreException
	 */
	final void socialLoginFacebook() throws CoreException {

		// Returns at once while socialLoginTask holds a task, so only one social login runs from
		// this popup at a time. The Facebook id and token come from the current token store.
		if (socialLoginTask != null) {
			return;
		}

		SessionStore state = facebookManager.getTokenStore();

		ApiRequestSocialLoginDto param = new ApiRequestSocialLoginDto();
		param.uuid = userSession.getOrCreateUuid();
		param.locale = DeviceUtil.getLocaleString(context);
		param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
		param.os = DeviceUtil.getOsVersionString();
		param.facebookId = state.getId();
		param.facebookToken = state.getToken();

		socialLoginTask = new SocialLoginTask(getActivity(), SnsConstants.facebookName, socialLoginCallback);
		socialLoginTask.setTokenRequired(false);
		socialLoginTask.start(param);
	}

	/**
	 * Twitterアカウントでログイン。
	 *
	 * @throws CoreException
	 */
	final void socialLoginTwitter() throws CoreException {

		// Same single-task guard as the Facebook login; it also fills a blank nickname with the
		// screen name and takes the icon URL when non-empty.
		if (socialLoginTask != null) {
			return;
		}

		UserStore state = twitterManager.getTokenStore();

		ApiRequestSocialLoginDto param = new ApiRequestSocialLoginDto();
		param.uuid = userSession.getOrCreateUuid();
		param.locale = DeviceUtil.getLocaleString(context);
		param.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
		param.os = DeviceUtil.getOsVersionString();
		param.twitterId = state.getId();
		param.twitterToken = state.getToken();
		param.twitterTokenSecret = state.getTokenSecret();

		if (StringUtils.isBlank((CharSequence) nickname)) {
			nickname = state.getScreenName();
		}

		if (StringUtils.isNotEmpty(state.getIconUrl())) {
			iconUrl = state.getIconUrl();
		}

		socialLoginTask = new SocialLoginTask(getActivity(), SnsConstants.twitterName, socialLoginCallback);
		socialLoginTask.setTokenRequired(false);
		socialLoginTask.start(param);

	}

	/**
	 * ログイン情報を保存。
	 *
	 * @throws CoreException
	 */
	final void saveLoginInfo() throws CoreException {

		// Requires mailLoginResponse to be set, since its fields are read directly. The user id
		// and three tokens go to the token store and are committed before the session flags are
		// set, and the start activity setting becomes 2.
		accountStore.saveRawKey(mailLoginResponse.userId);
		accountStore.setTokens(userSession.getOrCreateUuid(), mailLoginResponse.emergencyToken, mailLoginResponse.idsToken);
		accountStore.commitTokens();

		userSession.setDeviceSettingE(mailLoginResponse.token);
		userSession.setDeviceSettingB(mailLoginResponse.identifier);
		userSession.setSnsRegister(true);

		userSession.setAccountIconUrl(mailLoginResponse.iconFile);

		userSession.setSettingStartActivity(2);
	}

	/**
	 * アクティビティを取得する。
	 *
	 * @return
	 */
	final Activity getActivity() {

		// For the home, its parent activity is returned when it has one, so dialogs and tracking
		// attach to the outer activity; with no host, null is returned.
		if (homeActivity != null) {
			return homeActivity.getParent() == null ? homeActivity : homeActivity.getParent();
		} else if (baseActivity != null) {
			return baseActivity;
		} else {
			return null;
		}
	}

	/**
	 * ホスト側のプログレスを表示する。
	 */
	private void resumeHost() {
		// Shows only the host's progress, unlike showProgress, which also shows the popup's
		// indicator.
		if (homeActivity != null) {
			homeActivity.showProgress();
		} else if (baseActivity != null) {
			baseActivity.showProgress();
		}
	}

	/**
	 * OAuth画面からキャンセル。
	 */
	@Override
	public void onCancel() {
		// Ignored once no host activity remains; otherwise it uses loginType, the last tapped tag.
		Logger.debug("onCancel");
		if (getActivity() != null) {
			cancelOauth(loginType);
		}
	}

	/**
	 * Twitter認証完了によるアクティビティ再開時の制御を行う。
	 *
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {

		// Only intents whose data URI contains the Twitter OAuth callback marker are handled;
		// others, or a null URI, leave state unchanged.
		Uri uri = intent.getData();

		// クエリ(トークン)はログに出さない
		Logger.debug(TAG, "onNewIntent data=%s", uri == null ? null : uri.buildUpon().clearQuery().build());

		if (uri == null || !uri.toString().contains("twitter.oauth.callback") || twitterManager == null) {
			return;
		}

		// Saves the token from the URI and sets the manager's resume flag; onResume then calls
		// onResumeOAuthCallback on the same manager.
		twitterManager.extractTokenAndSave(uri);
		twitterManager.setResumeOAuthCallback(true);

	}

	/**
	 * Passes the saved state to the Facebook lifecycle helper; startSignupFlow calls it with null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("onCreate");
		lifecycleHelper.onCreate(savedInstanceState);
	}

	/**
	 * 登録フローを開始する。
	 *
	 * @param anchor
	 * @param headerType
	 * @param pageUrl
	 * @param viewType
	 *            0=slide, 1=event1, 2=event2
	 */
	public void startSignupFlow(View anchor, String headerType, String pageUrl, int viewType, OnTabSelectedListener listener) {

		// Does nothing for a logged-in user. Otherwise onCreate and onResume run the Facebook
		// helper and the Twitter resume check before the popup is shown.
		if (userSession.isLoggedIn()) {
			return;
		}

		onCreate(null);
		onResume();

		applyViewType(headerType, pageUrl);

		registerListener = listener;

		// Tracking uses the headerType argument first; the field then takes pageUrl, which
		// buildPopup switches on. Example: headerType "1" logs view_type 4, while a pageUrl of "7"
		// shows the like message.
		this.headerType = pageUrl;
		// Anchored at the bottom right with no offset; viewType picks the layout in layoutButtons.
		showPopup(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, viewType);
	}

	/**
	 * Start Facebook ログイン session.
	 * 
	 * @param sessionLoginBehavior
	 * @param callback
	 */
	public void startFacebookSession(SessionLoginBehavior sessionLoginBehavior, final FacebookLoginListener callback) {
		// Like the Facebook branch of startSnsOauth, but the login behavior and listener come from
		// the caller, so results reach that listener rather than this popup.
		showProgress();
		// Facebook設定（ＳＳＯありなし）
		facebookManager.setLoginBehavior(sessionLoginBehavior);
		facebookManager.setRequestedPermission("public_profile");
		facebookManager.login(Activity.RESULT_OK, callback);
	}

	/**
	 * Twitter/Facebookの認証成功イベント。
	 */
	@Override
	public void onSuccess(String type) {

		Logger.debug(TAG, "onAuthSuccess %s", type);

		// A user already logged in stops here, so a late result starts no second login. The
		// popup's indicator is hidden and the host's progress shown before the social login task
		// starts; a CoreException hides it again.
		if (userSession.isLoggedIn()) {
			return;
		}

		dismissProgress();

		resumeHost();
		try {
			if (SnsConstants.twitterName.equals(type)) {
				socialLoginTwitter();
			} else if (SnsConstants.facebookName.equals(type)) {
				socialLoginFacebook();
			}
		} catch (CoreException e) {
			Logger.logException(e);
			dismissProgress();
		}
	}

	/**
	 * Oauth認証種類に応じて認証を開始する。
	 *
	 * @param type
	 *            認証種類
	 * @param callback
	 */
	public void startSnsOauth(String type, final FacebookLoginListener callback) {

		Logger.debug(TAG, "startSnsOauth %s", type);

		// Only the Facebook branch shows progress before authorizing; an unknown type does
		// nothing.
		if (SnsConstants.twitterName.equals(type)) {
			twitterManager.authorize(Activity.RESULT_OK, callback);
		} else if (SnsConstants.facebookName.equals(type)) {
			showProgress();
			// Facebook設定（ＳＳＯありなし）
			facebookManager.setLoginBehavior(loginBehavior);
			facebookManager.setRequestedPermission("public_profile");
			facebookManager.login(Activity.RESULT_OK, callback);
		} else if (SnsConstants.mixiName.equals(type)) {
			thirdPartyManager.authorize(Activity.RESULT_OK, callback);
		}

	}

	/**
	 * 外部からFacebookログイン
	 */
	public void loginWithCallback(final FacebookLoginListener callback) {
		Logger.debug("facebookLogin");
		// The listener is stored because the dialog answer arrives later in onPositiveClick or
		// onNegativeClick, which pass it on; onPause clears it.
		oauthCallback = callback;
		if (FacebookManager.isFacebookInstalled(context)) {
			showDialog(DIALOG_TYPE_FB_LOGIN_CONFIRMATION);
		} else {
			startFacebookSession(loginBehavior, oauthCallback);
		}
	}

	/**
	 * 対象ステップ判断
	 *
	 * @param plt
	 * @return boolean
	 */
	protected boolean isStepAvailable(int plt) {
		// Steps 1 and 9 share one check; numbers outside 1 to 9 return false, which makes
		// continueSignup skip them.
		boolean flag = false;
		switch (plt) {
		case 1:
		case 9:
			flag = userSession.isFirstLikeOrComment();
			break;
		case 2:
			flag = userSession.isFirstPostCameran();
			break;
		case 3:
			// Step 3 depends only on the account's unique id being present.
			if (userSession.getUniqueId() != null) {
				flag = true;
			}
			break;
		case 4:
			flag = userSession.isFirstFacebookCoordination();
			break;
		case 5:
			flag = userSession.isFirstTwitterCoordination();
			break;
		case 6:
			flag = userSession.isFirstContactCoordination();
			break;
		case 7:
			flag = userSession.isFirstInviteFriend();
			break;
		case 8:
			flag = userSession.isFirstFollow();
			break;
		}
		return flag;
	}

	/**
	 * Activity Result処理。
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.verbose("onActivityResult");

		// The Facebook helper sees every result before the welcome check, so Facebook login
		// results are handled even when this method returns false.
		popupVisible = false;

		// Facebook認証
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);

		// Welcome結果処理
		if (!SnsWelcomeActivity.isWelcomeResult(requestCode)) {
			return false;
		}

		// サブタブ[0]へ遷移
		if (resultCode == 100) {
			// Results 100 and 101 select sub tab 0 or 1, close the popup and become RESULT_OK
			// before being passed on; 102 starts a Twitter token check and returns without telling
			// the activity. Example: 101 selects tab 1 and the activity receives RESULT_OK.
			if (registerListener != null) {
				registerListener.onTabSelected(0);
				Logger.info(TAG, "afterRegister(0) -onActivityResult");
			}
			dismissPopup();
			resultCode = Activity.RESULT_OK;
		}
		// サブタブ[1]へ遷移
		else if (resultCode == 101) {
			if (registerListener != null) {
				registerListener.onTabSelected(1);
				Logger.info(TAG, "afterRegister(1) -onActivityResult");
			}
			dismissPopup();

			resultCode = Activity.RESULT_OK;
		}
		// Twitterトークン確認
		else if (resultCode == 102) {
			showProgress();
			checkTwitterToken();
			dismissPopup();
			return true;
		}

		// Activityに結果を伝える。
		Activity activity = getActivity();
		// Only an activity implementing WelcomeResultListener is told the result; returning true
		// marks the welcome result as handled.
		if (activity != null && activity instanceof WelcomeResultListener) {
			((WelcomeResultListener) activity).onResultWelcome(resultCode);
		}

		return true;
	}

	public FacebookManager getFacebookManager() {
		return facebookManager;
	}

	/**
	 * Twitter/Facebookの認証エラーイベント。
	 */
	@Override
	public void onError(String type) {
		// Uses loginType, not the type argument, to log out and pick the error dialog; a loginType
		// matching neither SNS shows no dialog.
		if (getActivity() != null) {
			Logger.error(TAG, "onAuthError:" + type);
			cancelOauth(loginType);
			if (SnsConstants.twitterName.equals(loginType)) {
				showDialog(DIALOG_TYPE_TW_WEBVIEW_ERROR);
			} else if (SnsConstants.facebookName.equals(loginType)) {
				showDialog(DIALOG_TYPE_FB_WEBVIEW_ERROR);
			}
		}
	}

	public TwitterManager getTwitterManager() {
		return twitterManager;
	}

	/**
	 * ダイアログ正ボタンイベント。
	 */
	@Override
	public void onPositiveClick(int requestCode) {

		Logger.debug("onDialogPositiveClick");

		// The two Facebook choice dialogs select SSO with fallback, and the link confirmation
		// restarts loginWithFacebook, which may show the selector dialog. Every answer closes the
		// popup afterwards.
		switch (requestCode) {
		case DIALOG_TYPE_FB_LINK_CONFIRMATION:
			loginWithFacebook();
			break;
		case DIALOG_TYPE_FB_AUTH_SELECTOR:
			loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
			// Facebook認証
			startOauth(SnsConstants.facebookName);
			break;
		case DIALOG_TYPE_FB_LOGIN_CONFIRMATION:
			loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
			// Facebook認証
			startFacebookSession(loginBehavior, oauthCallback);
			break;
		default:
			break;
		}

		dismissPopup();
	}

	/** ログインインセンティブ成功 */
	@Override
	public void onFacebookOAuthSuccess() {

		// ダイアログ終了
		dismissProgress();

		// ポップアップ終了
		dismissPopup();

		// Host-specific follow-up runs only for the timeline and notification activities; other
		// hosts get just the tab change.
		Activity activity = getActivity();
		if (activity instanceof TimeLineFragmentActivity) {
			((TimeLineFragmentActivity) activity).handlePendingShare();
		} else if (activity instanceof NotificationFragmentActivity) {
			((NotificationFragmentActivity) activity).onLoginSucceeded();
		}

		// タブ[1]に遷移
		if (registerListener != null) {
			registerListener.onTabSelected(1);
			Logger.info(TAG, "afterRegister(1) -onLoginIncentiveSuccess");
		}
	}

	/**
	 * ダイアログ負ボタンイベント。
	 */
	@Override
	public void onNegativeClick(int requestCode) {

		// Declining forces SUPPRESS_SSO, which then stays for later logins; the popup closes
		// afterwards here too.
		switch (requestCode) {
		case DIALOG_TYPE_FB_AUTH_SELECTOR:
			// Facebook設定（ＳＳＯありなし）
			loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
			startOauth(SnsConstants.facebookName);
			break;
		case DIALOG_TYPE_FB_LOGIN_CONFIRMATION:
			// Facebook設定（ＳＳＯありなし）
			loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
			startFacebookSession(loginBehavior, oauthCallback);
			break;
		default:
			break;
		}

		dismissPopup();

	}

	/** 処理なし */
	@Override
	public void onCancelClick2(int requestCode) {
	};

	/** ログインインセンティブ失敗 */
	@Override
	public void onRepairError() {

		// ダイアログ終了
		dismissProgress();

		// ポップアップ終了
		dismissPopup();

		// タブ[1]に遷移
		if (registerListener != null) {
			registerListener.onTabSelected(1);
			Logger.info(TAG, "afterRegister(1) -onLoginIncentiveFailed");
		}
	}

	public MixiShareManager getThirdPartyManager() {
		return thirdPartyManager;
	}

	public void onResume() {
		Logger.debug(TAG, "onResume mTwitterManagerNotNull=%s", (twitterManager != null));
		// The Twitter resume callback runs only while the manager exists.
		lifecycleHelper.onResume();
		if (twitterManager != null) {
			twitterManager.onResumeOAuthCallback();
		}
	}

	public void onPause() {
		Logger.debug("onPause");
		// Drops the stored external listener and hides any progress.
		lifecycleHelper.onPause();
		oauthCallback = null;
		dismissProgress();
	}

	public void onDestroy() {
		Logger.debug("onDestroy");
		// Nulls the Facebook manager and lifecycle helper; methods that use them must not run
		// after this.
		facebookManager = null;
		lifecycleHelper = null;
	}

	/**
	 * ポップアップを閉じる。
	 */
	public void dismissPopup() {
		Logger.debug(TAG, "dismiss");

		// Hides the popup's indicator and sets popupWindow to null, so the next showPopup builds
		// new views; with no popup it does nothing more.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}

		if (popupWindow != null) {

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			popupWindow = null;
		}
	}

	/**
	 * Twitterトークンを確認する。
	 */
	public void checkTwitterToken() {
		// The listener object is built on this popup and receives the outcome of the token check.
		twitterManager.checkToken(new SnsSignupErrorListener(this));
	}

	/**
	 * プログレス終了。
	 */
	public void dismissProgress() {
		// Hides both the popup's indicator and the host's; only one host is used, the home first.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		if (homeActivity != null) {
			homeActivity.hideProgress();
		} else if (baseActivity != null) {
			baseActivity.hideProgress();
		}
	}

	/**
	 * プログレス表示。
	 */
	public void showProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		if (homeActivity != null) {
			homeActivity.showProgress();
		} else if (baseActivity != null) {
			baseActivity.showProgress();
		}
	}

	/**
	 * ボタンイベント
	 */
	@Override
	public void onClick(View v) {

		Logger.debug(TAG, "onClick tag=%s", v.getTag());

		// While a signup is in progress every tap is ignored, and without network a message is
		// shown and nothing starts. The nickname is read and the attention hidden before the tag,
		// set by buildPopup and layoutButtons, selects the action.
		if (signupInProgress) {
			return;
		}

		if (!AppUtils.isNetworkAvailable(context)) {
			LayoutUtil.setContentLayout(context, R.string.msg_network_unconected);
			return;
		}

		if (nicknameEdit != null) {
			nickname = nicknameEdit.getText().toString();
		}
		if (attentionView != null) {
			attentionView.setVisibility(View.GONE);
		}

		loginType = (String) v.getTag();

		switch (loginType) {
		case LOGIN_TYPE_FACEBOOK:

			Logger.debug("showProgress");
			// Facebook first checks its stored token, with a listener object built on this popup.
			showProgress();

			EventTracker.trackEventWithOptions(getActivity(), 6510, null);

			facebookManager.checkTokenValid(new DismissProgressListener(this));

			break;
		case LOGIN_TYPE_TWITTER:

			Logger.debug("showProgress");
			// The popup closes before Twitter's token check starts, unlike the Facebook path,
			// which keeps it open.
			dismissPopup();
			showProgress();

			EventTracker.trackEventWithOptions(getActivity(), 6520, null);

			checkTwitterToken();

			break;
		case LOGIN_TYPE_CAMERAN:
			// Error
			if (StringUtils.isBlank((CharSequence) nickname)) {

				// A blank name shows the attention note and sends nothing.
				attentionView.setVisibility(View.VISIBLE);

			} else if (CodePointUtil.codePointLength(nickname) > 15) {
				// A name longer than 15 by CodePointUtil.codePointLength is rejected with a
				// message carrying the limit 15. Example: a 16-character name stops here.
				LayoutUtil.setContentLayoutByName(context,
						context.getString(R.string.msg_sns_account_nickname_invalid, 15));
				return;
			} else {
				try {
					// SignupTask作成前にnullチェック ＞ 二重処理防止
					if (signupTask == null) {

						Logger.debug("showProgress");
						showProgress();
						
						LinkedHashMap<LogParam, String> extra = new LinkedHashMap<LogParam, String>();
						// The tracking event carries headerType, which after startSignupFlow is
						// the page URL, plus the user source and its URL.
						extra.put(LogParam.view_type, headerType);
						// UserSource
						extra.put(LogParam.user_source, userSession.getUserSource());
						extra.put(LogParam.user_source_url, userSession.getUserSourceUrl());
						EventTracker.trackEventWithOptions(getActivity(), 6530, extra);

						submitSignup();
					}
				} catch (CoreException e) {
					signupInProgress = false;
					// Progress is hidden too, so the popup can take another tap.
					dismissProgress();
					Logger.debug("dismissProgress");
					Logger.logException(e);
				}
			}
			break;
		case ACTION_CAMERAN_LOGIN:
			try {

				// フラグ初期化
				popupVisible = false;

				// The popup closes before the welcome screen opens with the fixed arguments "8"
				// and "1"; a CoreException from the start is only logged.
				dismissPopup();

				EventTracker.trackEventWithOptions(getActivity(), 6560, null);

				// アクティビティ遷移
				SnsWelcomeActivity.startWelcome(getActivity(), "8", "1");

			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		case ACTION_AGREEMENT:
			try {

				// フラグ初期化
				popupVisible = false;

				// Same pattern for the agreement screen, tracked as 6540.
				dismissPopup();

				EventTracker.trackEventWithOptions(getActivity(), 6540, null);

				AgreementActivity.start(getActivity());

			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		default:
			break;
		}

	}
}
