/*
 * Drives a sign-up popup shown over a host activity. It builds the popup from a layout and shows
 * or hides the nickname field and sign-up buttons by layout mode. Button clicks start Facebook or
 * Twitter authorization, a nickname sign-up request, a login screen or the terms screen.
 * Authorization outcomes come back through the listener methods (onSuccess, onCancel, onError,
 * onFacebookOAuthSuccess), and success starts a social login request. The host must forward
 * onCreate, onResume, onPause, onActivityResult and onDestroy so the Facebook lifecycle helper
 * stays in step. The requesting flag and the task fields stop a second request from starting while
 * one is pending.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.AgreementActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.RepairListener;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.sns.account.DialogCallback;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.StringUtil;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;

/**
 * SNSアカウント登録ポップアップ
 */
public class SnsSignupPopup implements View.OnClickListener, DialogCallback, FacebookLoginListener, RepairListener{

	final String TAG = SnsSignupPopup.class.getSimpleName();
	
	/**
	 * Host activity given at construction. Inflation, resources, dialogs and store lookups go
	 * through it, either directly or through getActivityOrParent.
	 */
	SnsHomeActivity homeActivity = null;
	private View progressView;
	private PopupWindow popupWindow;
	private EditText nicknameEdit;
	View attentionView;
	private Button facebookButton;
	private Button twitterButton;
	private Button cameranButton;
	private UiLifecycleHelper lifecycleHelper;
	private FacebookManager facebookManager;
	private TwitterManager twitterManager;
	private String iconPath;
	/**
	 * Starts as SUPPRESS_SSO. Dialog 35 sets it to SSO_WITH_FALLBACK on OK and back to
	 * SUPPRESS_SSO on cancel, and startSnsOauth applies it before the Facebook login.
	 */
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
	/**
	 * Set by show. Mode 1 hides the Facebook button, the nickname field and the own-account
	 * button. Mode 2 hides the Twitter button, the nickname field and the own-account button. Any
	 * other value shows them all.
	 */
	private int layoutMode;
	
	/**
	 * Handed to PopupDismissListener through this popup. show sets it to true. It is set to false
	 * before each dismissal this class makes itself and while an activity result is handled.
	 */
	boolean dismissEnabled = true;
	
	/**
	 * Chooses the header text in createPopup, goes into the sign-up event log and is passed to the
	 * welcome screen. It must be set through setViewType before show, because switching on a null
	 * String throws; show's catch then logs the error and clears popupWindow.
	 */
	String viewType;
	String source;
	String nickname;
	/**
	 * Tag of the last clicked view. submitSignup uses it to pick nickname and icon fallbacks, and
	 * the cancel and error handlers use it to choose which service to log out of.
	 */
	String clickedType;
	private boolean requesting;
	
	String filterId;
	/**
	 * Incentive step to finish after sign-up. Zero (defaultStep) closes the popup at once. Other
	 * values are checked by isStepDone and advanced by nextStep.
	 */
	int signupStep;
	
	/**
	 * Tags put on clickable views by createPopup and layoutButtons. Because these are final fields
	 * with literal values, they are constant variables and can serve as case labels in onClick's
	 * switch.
	 */
	private final String facebookTag = "facebook";
	private final String twitterTag = "twitter";
	private final String cameranTag = "cameran";
	private final String loginTag = "login";
	private final String agreeTag = "agree";
	private final int defaultStep = 0;
	
	/**
	 * Set by submitSignup to a ".icon" path under external storage.
	 */
	File iconFile;
	
	/**
	 * Read by saveLoginResult. It must be non-null before that method runs, or dereferencing its
	 * fields throws.
	 */
	ApiResponseMailAddressLoginDto loginResponse;
	
	/**
	 * One shared dialog. Both dialog builders skip a new request while this one is still showing.
	 */
	Dialog dialog;
	
	// コールバック処理
	private StateCallback stateCallback;
	
	/**
	 * Attached to the nickname field by layoutButtons, but only in the mode where that field is
	 * visible.
	 */
	private TextWatcher signupEmailWatcher = new SignupEmailWatcher(this);
	
	/**
	 * The Facebook manager is created first because its status callback is handed to the lifecycle
	 * helper. The Twitter manager is created later, in startSnsOauth.
	 */
	public SnsSignupPopup(SnsHomeActivity _homeActivity, StateCallback _stateCallback) {
		homeActivity = _homeActivity;
		stateCallback = _stateCallback;
		facebookManager = new FacebookManager(homeActivity);
		lifecycleHelper = new UiLifecycleHelper(homeActivity, facebookManager.getStatusCallback());
	}

	/**
	 * ポップアップウィンドウを生成する
	 */
	private void createPopup() {
		// A fresh layout is inflated on every call, so each show works on new views. Inflating
		// with a null root leaves sizing to the popup's full width and content height.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(homeActivity).inflate(R.layout.sns_signup_layout, null, false);
		popupWindow = new PopupWindow(layout);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Gives the popup a background, focus and outside-touch handling, which lets the nickname
		// field take keyboard input.
		setPopupFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationTraslateInOut);
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		
		TextView titleText = (TextView) layout.findViewById(R.id.signup_message);
		nicknameEdit = (EditText) layout.findViewById(R.id.signup_nickname_edittext);
		attentionView = (View) layout.findViewById(R.id.signup_attention_view);
		facebookButton = (Button) layout.findViewById(R.id.signup_facebook_btn);
		twitterButton = (Button) layout.findViewById(R.id.signup_twitter_btn);
		cameranButton = (Button) layout.findViewById(R.id.signup_cameran_btn);
		Button loginButton = (Button) layout.findViewById(R.id.signup_cameran_login_btn);
		// Login and terms are wired here in every mode. The other buttons get their listener and
		// tag in layoutButtons, and only when their mode shows them.
		loginButton.setOnClickListener(this);
		loginButton.setTag(loginTag);
		TextView agreeText = (TextView) layout.findViewById(R.id.signup_agree_text);
		agreeText.setOnClickListener(this);
		agreeText.setTag(agreeTag);
		progressView = (View) layout.findViewById(R.id.signup_progress);
		
		// Picks a header message by viewType. For example, "8" and "14" share the profile message,
		// and any value not listed gets the general message.
		if (titleText != null) {
			switch (viewType) {
			case "3":
				titleText.setText(R.string.label_signup_header_msg_filter);
				break;
			case "6":
				titleText.setText(R.string.label_signup_header_msg_follow);
				break;
			case "7":
				titleText.setText(R.string.label_signup_header_msg_like);
				break;
			case "8":
			case "14":
				titleText.setText(R.string.label_signup_header_msg_profile);
				break;
			case "17":
				titleText.setText(R.string.label_signup_header_msg_comment);
				break;
			case "19":
				titleText.setText(R.string.label_signup_header_msg_wallpaper);
				break;
			case "20":
				titleText.setText(R.string.msg_forward_subscription);
				break;
			default:
				titleText.setText(R.string.label_signup_header_msg);
				break;
			}
		}
	}

	/**
	 * フォーカスの設定
	 * @param focusable
	 */
	private void setPopupFocusable(boolean focusable) {
		// Does nothing before createPopup has run or when there is no host. update() applies the
		// new settings to a popup that is already showing.
		if (popupWindow != null && homeActivity != null) {
			if (focusable) {
				Drawable background = homeActivity.getApplicationContext().getResources().getDrawable(R.color.sns_background_default); 
				popupWindow.setBackgroundDrawable(background);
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
	 * ソーシャルログインボタンの状態更新
	 */
	private void updateLoginButtons() {
		try {
			// Each button gets its on or off background depending on whether a stored token is
			// non-empty. If the Facebook lookup throws, the exception is logged and the Twitter
			// button is left unchanged.
			boolean facebookLoggedin = StringUtils.isNotEmpty(new FacebookManager(homeActivity).getTokenStore().getToken());
			if (facebookButton != null) facebookButton.setBackgroundResource(facebookLoggedin ? R.drawable.selector_btn_login_facebook_on : R.drawable.selector_btn_login_facebook_off);
	
			boolean twitterLoggedin = StringUtils.isNotEmpty(new TwitterManager(homeActivity).getTokenStore().getToken());
			if (twitterButton != null) twitterButton.setBackgroundResource(twitterLoggedin ? R.drawable.selector_btn_login_twitter_on : R.drawable.selector_btn_login_twitter_off);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Works out top and bottom margins in pixels. Mode 1 gives margin 0 and long_margin 84dp, so
	 * the Twitter button gets 84dp above and none below. Mode 2 swaps them, so the Facebook button
	 * gets 84dp above. Any other mode uses 6dp for both.
	 */
	private void layoutButtons() {
		int margin;
		int long_margin;
		
		if (layoutMode == 1) {
			long_margin = DisplayUtils.dpToPx(homeActivity, 84);
			margin = 0;
		} else if (layoutMode == 2) {
			margin = DisplayUtils.dpToPx(homeActivity, 84);
			long_margin = 0;
		} else {
			margin = DisplayUtils.dpToPx(homeActivity, 6);
			long_margin = margin;
		}
		
		// 表示モードに応じた調整
		if ((nicknameEdit != null) && (attentionView != null)) {
			if ((layoutMode == 1) || (layoutMode == 2)) {
				// SNSログインのみの場合
				nicknameEdit.setVisibility(View.GONE);
			} else {
				// 通常の場合
				nicknameEdit.setVisibility(View.VISIBLE);
				// The watcher is added once per show. Since createPopup always inflates a new
				// field first, listeners do not pile up on the same view.
				nicknameEdit.addTextChangedListener(signupEmailWatcher);
				
				applyMargins(nicknameEdit, margin, long_margin);
				// Gives the attention view a negative bottom margin, for example -6dp in the
				// normal mode, which pulls the view below it upward.
				applyMargins(attentionView, 0, -margin);
			}
		}
		if (facebookButton != null) {
			// Only mode 1 hides the Facebook button. In that mode the button also never gets this
			// listener or its tag.
			if (layoutMode == 1) {
				// Twitterログインのみの場合
				facebookButton.setVisibility(View.GONE);
			} else {
				// 通常の場合
				facebookButton.setVisibility(View.VISIBLE);
				facebookButton.setOnClickListener(this);
				facebookButton.setTag(facebookTag);
				applyMargins(facebookButton, margin, long_margin);
			}
		}
		if (twitterButton != null) {
			if (layoutMode == 2) {
				// Facebookログインのみの場合
				twitterButton.setVisibility(View.GONE);
			} else {
				// 通常の場合
				twitterButton.setVisibility(View.VISIBLE);
				twitterButton.setOnClickListener(this);
				twitterButton.setTag(twitterTag);
				// The Twitter and own-account buttons take long_margin above and margin below, the
				// reverse of the Facebook button and the nickname field.
				applyMargins(twitterButton, long_margin, margin);
			}
		}
		if (cameranButton != null) {
			if ((layoutMode == 1) || (layoutMode == 2)) {
				// SNSログインのみの場合
				cameranButton.setVisibility(View.GONE);
			} else {
				// 通常の場合
				cameranButton.setVisibility(View.VISIBLE);
				cameranButton.setOnClickListener(this);
				cameranButton.setTag(cameranTag);
				applyMargins(cameranButton, long_margin, margin);
			}
		}
	}
	
	/**
	 * 上下マージンを設定する
	 * @param target
	 * @param topMargin
	 * @param bottomMargin
	 */
	private void applyMargins(View target, int topMargin, int bottomMargin) {
		// Only LinearLayout and RelativeLayout params are changed. A view with any other params
		// type, or with none, keeps its margins. setLayoutParams is called again so the change is
		// laid out.
		if (target != null) {
			if (target.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams targetParams = (LinearLayout.LayoutParams) target.getLayoutParams();
				targetParams.topMargin = topMargin;
				targetParams.bottomMargin = bottomMargin;
				target.setLayoutParams(targetParams);
			} else if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
				targetParams.topMargin = topMargin;
				targetParams.bottomMargin = bottomMargin;
				target.setLayoutParams(targetParams);
			}
		}
	}
	
	
	/**
	 * Ignored while the popup is showing. createPopup must run before updateLoginButtons and
	 * layoutButtons because those read the views it looks up. Any exception is logged and
	 * popupWindow is cleared, so the next call rebuilds the popup.
	 */
	public void show(View v, int gravity, int x, int y, int mode) {
		try {
			if ((popupWindow == null) || !popupWindow.isShowing()) {
				dismissEnabled = true;
				
				layoutMode = mode;
				createPopup();
				updateLoginButtons();
				layoutButtons();
				popupWindow.showAtLocation(v, gravity, x, y);
			}
		} catch (Exception e) {
			Logger.logException(e);
			popupWindow = null;
		}
	}
	public void dismiss() {
		try {
			Logger.debug(TAG, "dismiss");
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Clearing the field makes the next show build a new popup.
				popupWindow = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	public void onPause() {
		Logger.debug("onPause");
		lifecycleHelper.onPause();
		// Hides both the popup's spinner and the host's progress when the host pauses.
		dismissProgress();
	}
	
	public void onResume() {
		// twitterManager exists only after a Twitter authorization has started. It is resumed here
		// so it can pick up the result.
		Logger.debug(TAG, "onResume mTwitterManagerNotNull=%s", twitterManager != null);
		lifecycleHelper.onResume();
		if (twitterManager != null) {
			twitterManager.onResumeOAuthCallback();
		}
	}
	
	/**
	 * After this, the lifecycle forwards and the Facebook paths that use these fields would throw,
	 * so the host must not call them again.
	 */
	public void onDestroy() {
		Logger.debug("onDestroy");
		facebookManager = null;
		lifecycleHelper = null;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("onCreate");
		lifecycleHelper.onCreate(savedInstanceState);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("onActivityResult");
		// The spinner is shown and dismissEnabled cleared before the helper receives the result,
		// which carries the Facebook login outcome.
		dismissEnabled = false;
		showProgress();
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * プログレスを非表示にする
	 */
	final void dismissProgress() {
		// Hides the popup's spinner and the host's progress. Either one may be missing.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		
		if (homeActivity != null) {
			homeActivity.hideProgress();
		}
	}
	
	/**
	 * Shows only the popup's own spinner. The host's progress is shown separately, in
	 * startSnsOauth and onSuccess.
	 */
	final void showProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * アカウント連携の認可
	 * @param aType
	 */
	private void startSnsOauth(String aType) {
		Logger.debug(TAG, "startSnsOauth %s", aType);
		// Twitter keeps its new manager in twitterManager for onResume. Facebook shows the host's
		// progress and sets the login behavior and the "public_profile" permission before login.
		// Both pass -1 and this popup as listener.
		if (SnsConstants.twitterName.equals(aType)) {
			// Twitter連携
			twitterManager = new TwitterManager(getActivityOrParent());
			twitterManager.authorize(-1, this);
		} else if (SnsConstants.facebookName.equals(aType)) {
			// Facebook連携
			homeActivity.showProgress();
			facebookManager.setLoginBehavior(loginBehavior);
			facebookManager.setRequestedPermission("public_profile");
			facebookManager.login(-1, this);
		}
	}
	
	/**
	 * メッセージを表示する
	 * @param aResId
	 */
	private void showToastMessage(int aResId) {
		LayoutUtil.setContentLayout(homeActivity, aResId);
	}

	/**
	 * ユーザの登録完了後の移行
	 */
	final void proceedAfterSignup() {
		// For step 0 the popup closes, the completion message appears and the request state is
		// cleared. For an unfinished step the step advances: a start of 3 goes to 4, then 5, then
		// 0 if none is done. For a finished step, incentive info is requested with a retry
		// callback.
		if (signupStep == defaultStep) {
			dismissProgress();
			dismissEnabled = false;
			dismiss();
			showCompleteMessage();
			requesting = false;
			signupTask = null;
		} else if (!isStepDone(signupStep)) {
			advanceStepAndProceed();
		} else {
			new IncentiveManager(homeActivity).requestIncentiveInfo(filterId, signupStep, new SignupRetryCallback(this));
		}
	}
	
	private void showCompleteMessage() {
		try {
			// Shows the completion message and then opens the welcome screen with "8" and the
			// current viewType. A CoreException is logged.
			LayoutUtil.setContentLayout(getActivityOrParent(), R.string.msg_comp_signup);
			SnsWelcomeActivity.startWelcomeForView(getActivityOrParent(), "8", viewType);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Steps 1 and 9 share one check, and step 3 counts as done once a unique id exists. Unlisted
	 * steps, including 0, return false. A CoreException is logged and treated as not done.
	 */
	protected boolean isStepDone(int step) {
		boolean result = false;
		try {
			switch (step) {
			case 3:
				result = (UserInfoManager.getInstance(homeActivity).getUniqueId() != null);
				break;
			case 9:
			case 1:
				result = UserInfoManager.getInstance(homeActivity).isFirstLikeOrComment();
				break;
			case 2:
				result = UserInfoManager.getInstance(homeActivity).isFirstPostCameran();
				break;
			case 4:
				result = UserInfoManager.getInstance(homeActivity).isFirstFacebookCoordination();
				break;
			case 5:
				result = UserInfoManager.getInstance(homeActivity).isFirstTwitterCoordination();
				break;
			case 6:
				result = UserInfoManager.getInstance(homeActivity).isFirstContactCoordination();
				break;
			case 7:
				result = UserInfoManager.getInstance(homeActivity).isFirstInviteFriend();
				break;
			case 8:
				result = UserInfoManager.getInstance(homeActivity).isFirstFollow();
				break;
			default:
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
			result = false;
		}
		return result;
	}
	
	final void advanceStepAndProceed() {
		signupStep = nextStep(signupStep);
		proceedAfterSignup();
	}
	
	/**
	 * Maps 3 to 4 and 4 to 5. Every other step maps to 0, which makes proceedAfterSignup finish.
	 */
	private int nextStep(int step) {
		int result = 0;
		switch (step) {
		case 3:
			result = 4;
			break;
		case 4:
			result = 5;
			break;
		default:
			break;
		}
		return result;
	}
	
	final Activity getActivityOrParent() {
        // Uses the parent activity when the host is embedded in one, and otherwise the host
        // itself.
        return (homeActivity.getParent() == null) ? homeActivity : homeActivity.getParent();
	}
	
	private void startRepair(String aFilterId) {
		// This popup is passed in as the RepairListener, so repair failures arrive in
		// onRepairError.
		new IncentiveManager(getActivityOrParent()).repair(aFilterId, this);
	}
	
	/**
	 * Dialogを表示する
	 * @param dialogId
	 */
	private void showDialog(int dialogId) {
		// Fills the shared keys first. In Java the position of default among the cases does not
		// matter, so unknown ids build arguments and show nothing. Dialog 35 replaces the negative
		// label, and dialogs 100 and 200 add mode 1.
		Bundle args = new Bundle();
		
		// 共通パラメータ
		args.putInt("dialog_id", dialogId);
		args.putString("label_posi", homeActivity.getString(R.string.label_ok));
		args.putString("label_nega", homeActivity.getString(R.string.label_cancel));

		switch(dialogId) {
		default:
			break;
		// Facebookアカウント選択確認ダイアログ
		case 35:
			args.putString("message", homeActivity.getString(R.string.msg_select_facebook_account));
			args.putString("label_nega", homeActivity.getString(R.string.label_sns_select_other_account));
			showTwoButtonDialog(args);
			break;
		// Facebook連携エラーダイアログ
		case 200:
			args.putInt("mode", 1);
			args.putString("message", homeActivity.getString(R.string.msg_fb_login_error));
			showSingleButtonDialog(args);
			break;
		// Twitter連携エラーダイアログ
		case 100:
			args.putInt("mode", 1);
			args.putString("message", homeActivity.getString(R.string.msg_tw_login_error));
			showSingleButtonDialog(args);
			break;
		}
	}

	/**
	* 1ボタンダイアログ用
	* @param args
	*/
	private void showSingleButtonDialog(Bundle args) {
		// A request made while the shared dialog is showing is dropped. requestFeature must run
		// before setContentView, and a transparent ColorDrawable lets the layout draw its own
		// background.
		if (dialog == null || !dialog.isShowing()) {
			int dialogId = args.getInt("dialog_id");
			String labelPosi = args.getString("label_posi");
			String labelMessage = args.getString("message");
			
			dialog = new Dialog(homeActivity);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cameran_dialog_single_button_layout);
			
			View titleView = dialog.findViewById(R.id.dialog_title);
			titleView.setVisibility(View.GONE);
			
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
			messageView.setText(labelMessage);
			
			Button btnOk = (Button) dialog.findViewById(R.id.dialog_positive_btn);
			btnOk.setText(labelPosi);
			// The listener holds this popup and the dialog id so the click can be routed back by
			// id.
			btnOk.setOnClickListener(new PopupFirstClickListener(this, dialogId));
			
			dialog.show();
		}
	}
	
	/*
	* 2ボタンダイアログ用
	* @param args
	*/
	private void showTwoButtonDialog(Bundle args) {
		if (dialog == null || !dialog.isShowing()) {
			int dialogId = args.getInt("dialog_id");
			String labelPosi = args.getString("label_posi");
			String labelNega = args.getString("label_nega");
			String labelMessage = args.getString("message");
			
			dialog = new Dialog(homeActivity);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cameran_dialog_two_button_layout);
			
			View titleView = dialog.findViewById(R.id.dialog_title);
			titleView.setVisibility(View.GONE);
			
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
			messageView.setText(labelMessage);
			
			Button btnOk = (Button) dialog.findViewById(R.id.dialog_positive_btn);
			btnOk.setText(labelPosi);
			// The positive and negative buttons get separate listener types, and both carry the
			// same dialog id.
			btnOk.setOnClickListener(new PopupSecondClickListener(this, dialogId));

			Button btnCancel = (Button) dialog.findViewById(R.id.dialog_negative_btn);
			btnCancel.setText(labelNega);
			btnCancel.setOnClickListener(new PopupThirdClickListener(this, dialogId));
			
			dialog.show();
		}
	}

	/**
	 * Must be called before show, because createPopup switches on this value.
	 */
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	@Override
	public void onClick(View v) {
		// 通信中はクリック不可とする
		Logger.debug(TAG, "onClick tag=%s", v.getTag());
		// While a signup request is in flight every button is ignored. The flag is cleared in
		// proceedAfterSignup's final step, in onSignupFinished, or below when building the request fails.
		if (requesting) return;
		// 通信可能な場合のみ処理を行う
		if (!AppUtils.isNetworkAvailable(getActivityOrParent())) {
			// 通信不能時のメッセージ表示
			showToastMessage(R.string.msg_network_unconected);
		} else {
			// The nickname is read and the attention message hidden before dispatch, so every
			// branch sees the current text.
			if (nicknameEdit != null) nickname = nicknameEdit.getText().toString();
			if (attentionView != null) attentionView.setVisibility(View.GONE);

		 	// Every view given this listener has its tag set next to it, so the cast and switch
		 	// get one of the five tags.
		 	clickedType = (String) v.getTag();
		 	switch (clickedType) {
		 	case twitterTag:
		 		// Twitter連携
		 		Logger.debug(TAG, "snsOauth");

		 		Logger.debug("showProgress");
		 		// The Twitter branch closes the popup before authorization. The Facebook branch
		 		// below keeps it open and first checks whether the token is still valid.
		 		dismiss();
				showProgress();
		 		EventTracker.trackEventWithOptions(getActivityOrParent(), 6520, null);
		 		
				startTwitterOauth();
		 		break;
		 	case facebookTag:
		 		// Facebook連携
		 		Logger.debug("showProgress");
				showProgress();
		 		EventTracker.trackEventWithOptions(getActivityOrParent(), 6510, null);
		 		FacebookOauthCallback cb = new FacebookOauthCallback(this);
		 		facebookManager.checkTokenValid(cb);
		 		break;
		 	case cameranTag:
		 		// アカウント登録（Cameranフローでの登録）
		 		if (StringUtil.isBlank2((CharSequence) nickname)) {
		 			attentionView.setVisibility(View.VISIBLE);
		 			if (nicknameEdit != null) {
		 				nicknameEdit.requestFocus();
			 			if (homeActivity != null) {
			 				InputMethodManager imManager = (InputMethodManager)homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			 				imManager.showSoftInput(nicknameEdit, InputMethodManager.SHOW_IMPLICIT);
			            }
		 			}
		 		} else if (CodePointUtil.codePointLength(nickname) > 15) {
		 			// ニックネームが不正な場合はエラー（15文字以下）
		 			LayoutUtil.setContentLayout(homeActivity, homeActivity.getString(R.string.msg_sns_account_nickname_invalid, Integer.valueOf(15)));
		 		} else {
		 			try {
		 				// No new sign-up starts while signupTask is set. The extra log fields
		 				// record viewType and the user source before submitSignup runs.
		 				if (signupTask == null) {
		 					Logger.debug("showProgress");
		 					showProgress();
				 			UserInfoManager userInfo = UserInfoManager.getInstance(homeActivity);
	
				 			// イベントログの追加パラメータ
				 			LinkedHashMap<LogParam, String> additions = new LinkedHashMap<LogParam, String>();
				 			additions.put(LogParam.view_type, viewType);
				 			additions.put(LogParam.user_source, userInfo.getUserSource());
				 			additions.put(LogParam.user_source_url, userInfo.getUserSourceUrl());
				 			EventTracker.trackEventWithOptions(getActivityOrParent(), 6530, additions);
	
				 			submitSignup();
				 		}
		 			} catch (CoreException e) {
		 				requesting = false;
		 				dismissProgress();
		 				Logger.debug("dismissProgress");
						Logger.logException(e);
					}
		 		}
		 		break;
		 	case loginTag:
		 		// ログイン
		 		try {
		 			// dismissEnabled is cleared before closing, so this close is told apart from a
		 			// user dismissal. The same pattern appears in the terms branch.
		 			dismissEnabled = false;
		 			dismiss();
		 			EventTracker.trackEventWithOptions(getActivityOrParent(), 6560, null);
			 		SnsWelcomeActivity.startWelcome(homeActivity, "8", "1");
		 		} catch (CoreException e) {
		 			Logger.logException(e);
		 		}
		 		break;
		 	case agreeTag:
		 		// 利用規約
		 		try {
		 			dismissEnabled = false;
		 			dismiss();
		 			EventTracker.trackEventWithOptions(getActivityOrParent(), 6540, null);
		 			AgreementActivity.start(homeActivity);
		 		} catch (CoreException e) {
		 			Logger.logException(e);
		 		}
		 		break;
		 	}
		}
	}
	
	// アカウント登録 API
	private ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> signupTask = null;
	
	ApiResponseSnsSignupDto signupResponse;
	
	public static ApiRequestSnsActivateDto createActivateRequest(
			Context context, String uuid, String deviceType, String code, String idsToken) throws CoreException {
		// Throws before building anything if the context is null or any string is empty. The
		// caller's idsToken goes into token, while the request's idsToken is built from code and
		// the values stored for deviceType.
		if (context == null || StringUtils.isEmpty(uuid) || StringUtils.isEmpty(deviceType) || StringUtils.isEmpty(code)
				|| StringUtils.isEmpty(idsToken)) {
			throw new CoreException("any param is null");
		}
		ApiRequestSnsActivateDto requestDto = new ApiRequestSnsActivateDto();
		requestDto.uuid = uuid;
		requestDto.locale = Locale.getDefault().toString();
		requestDto.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
		requestDto.os = DeviceUtil.getOsVersionString();
		requestDto.idsToken = TokenStore.createToken(code, TokenStore.readValues(deviceType));
		requestDto.token = idsToken;
		return requestDto;
	}

	/**
	 * This second guard also covers callers other than onClick. requesting stays true until the
	 * task's completion path resets it, or onClick's catch when building the request throws.
	 */
	final void submitSignup() throws CoreException {
		if (requesting) {
			Logger.error(TAG, "連打防止");
			return;
		}
		requesting = true;
		
		// Base fields are the uuid (created if there is none), the default locale string, the push
		// registration id and the OS version string.
		UserInfoManager userInfo = UserInfoManager.getInstance(homeActivity);

		ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
		request.uuid = userInfo.getOrCreateUuid();
		request.locale = Locale.getDefault().toString();
		request.deviceToken = GcmRegistrationHelper.getRegistrationId(homeActivity);
		request.os = DeviceUtil.getOsVersionString();
        
		SessionStore sessionStore = SessionStore.getInstance(homeActivity);
		// Facebook fields are copied only when the session store's isExpired returns true.
		if (sessionStore.isExpired()) {
			request.facebookId = sessionStore.getCookie();
			request.facebookName = sessionStore.getRefresh();
			request.facebookToken = sessionStore.getSession();
		}
        
		UserStore userStore = UserStore.getInstance(homeActivity);
		// Twitter fields need stored credentials and a non-empty user id.
		if (userStore.hasCredentials()) {
			String userId = userStore.getUserId();
			if (!StringUtils.isEmpty(userId)) {
				request.twitterId = String.valueOf(userId);
				request.twitterName = userStore.getEmail();
				request.twitterScreenName = userStore.getName();
				request.twitterToken = userStore.getToken();
				request.twitterTokenSecret = userStore.getSecret();
			}
		}
		
		if (userInfo.hasSnsAuthPhoneNo() && StringUtils.isNotEmpty(userInfo.getSnsSelfPhoneNo())) {
			// The phone number is sent as a SHA-256 hash, and only when phone authentication is
			// recorded.
			request.phoneNumber = ContactUtil.toSha256(userInfo.getSnsSelfPhoneNo());
		}

		request.cameranId = null;
		request.cameranPassword = null;
		
		// Fills in a blank nickname and the icon path from the store of the clicked service. For
		// the own-account button neither branch runs, so iconPath keeps its earlier value, which
		// starts as null.
		if (facebookTag.equals(clickedType)) {
			if (StringUtil.isBlank2((CharSequence) nickname)) {
				nickname = sessionStore.getRefresh();
			}
			if (sessionStore.isExpired() && StringUtils.isNotEmpty(sessionStore.getSessionId())) {
				iconPath = sessionStore.getSessionId();
			}
		} else if (twitterTag.equals(clickedType)) {
			if (StringUtil.isBlank2((CharSequence) nickname)) {
				nickname = userStore.getName();
			}
			if (userStore.hasCredentials() && StringUtils.isNotEmpty(userStore.getPhone())) {
				iconPath = userStore.getPhone();
			}
		}
		request.displayName = nickname;
		request.iconFile = iconPath;
		
		// アイコン保存領域
		iconFile = new File(StorageUtil.externalPath(".icon"));
			
		// 生成
		signupTask = new SignupSnsTask(this, homeActivity, signupCallback);
		// The task holds this popup and signupCallback, which is how the result comes back to this
		// instance.
		signupTask.setTokenRequired(false);
		signupTask.start(request);
	}
	
	final void activateSns(String uuid, String deviceType, String code, String idsToken) throws CoreException {
		// createActivateRequest can throw before any task starts, and the exception reaches the
		// caller.
		ApiRequestSnsActivateDto requestDto = createActivateRequest(getActivityOrParent(), uuid, deviceType, code, idsToken);
		new ActivateSnsTask(this, getActivityOrParent(), activateCallback).start(requestDto);
	}
	
	private void onSignupFinished(ApiResponseDto aApiResponseDto) {
		dismissProgress();
		
		Logger.debug("dismissProgress");
		if (homeActivity != null) {
			// Shows the retry toast when the response is null or its error field is null. It then
			// clears the registration flag and the stored token values.
			if (aApiResponseDto == null || aApiResponseDto.error == null) {
				homeActivity.showRetryToast();
			}
			
			UserInfoManager userInfo = UserInfoManager.getInstance(homeActivity);
	    	userInfo.setSnsRegister(false);
	    	TokenStore tokenStore = TokenStore.loadFromPrefs(homeActivity);
	    	tokenStore.clearValues();
			// requesting and signupTask are reset on both paths, so the popup accepts a new
			// sign-up afterward.
			requesting = false;
	    	signupTask = null;
		} else {
			requesting = false;
	    	signupTask = null;
		}
	}
	
	// =================================================================================================
	// オーバーライドメソッド群
	// =================================================================================================
    @Override
    public void onSuccess(String aType) {
    	// 認可の成功
		Logger.debug(TAG, "onAuthSuccess %s", aType);
    	// Acts only when the user is not logged in. It swaps the popup's spinner for the host's
    	// progress, then starts the Twitter or Facebook social login that matches aType.
    	if (!UserInfoManager.getInstance(homeActivity).isLoggedIn()) {
    		dismissProgress();
			homeActivity.showProgress();
			if (SnsConstants.twitterName.equals(aType)) {
	    		// Twitter連携の場合
	    		try {
					startTwitterLogin();
				} catch (CoreException e) {
					Logger.logException(e);
				}
			} else if (SnsConstants.facebookName.equals(aType)) {
				// Facebook連携の場合
	    		try {
					startSocialLogin();
				} catch (CoreException e) {
					Logger.logException(e);
				}
			}
		}
    }

    @Override
    public void onCancel() {
    	// キャンセル時
    	Logger.debug("onCancel");
    	if (homeActivity != null) {
			// Uses clickedType rather than a type passed by the caller to decide which service to
			// log out of.
			onOauthCancel(clickedType);
    	}
    }

    @Override
    public void onError(String aType) {
    	// 認可時にエラーが発生した場合
    	if (homeActivity != null) {
	    	Logger.error(TAG, "onAuthError:" + aType);
	    	// Logs out first, then shows dialog 100 for Twitter or 200 for Facebook, depending on
	    	// which service was clicked.
	    	onOauthCancel(clickedType);
	    	if (SnsConstants.twitterName.equals(clickedType)) {
	    	  	// Twitterダイアログ表示
	    	  	showDialog(100);
	    	} else if (SnsConstants.facebookName.equals(clickedType)) {
	    	  	// Facebookダイアログ表示
	    	  	showDialog(200);
	    	}
    	}
    }
    
    private void onOauthCancel(String aServiceType) {
		Logger.debug(TAG, "onCancel %s", aServiceType);
		dismissProgress();
		// Twitter logs out through a new manager. Facebook uses the shared manager, which is null
		// after onDestroy.
		if (SnsConstants.twitterName.equals(aServiceType)) {
			// Twitterキャンセル
			new TwitterManager(getActivityOrParent()).logout();
		} else if (SnsConstants.facebookName.equals(aServiceType)) {
			// Facebookキャンセル
			facebookManager.logout();
		}
    }
    
	@Override
	public void onFacebookOAuthSuccess() {
		dismissProgress();
		dismiss();
		// Resets the welcome flag on the two host types that have one, then asks the state
		// callback, if there is one, to refresh.
		if (getActivityOrParent() instanceof TimeLineFragmentActivity) {
			((TimeLineFragmentActivity)getActivityOrParent()).resetWelcomeFlag();
		} else if (getActivityOrParent() instanceof NotificationFragmentActivity) {
			((NotificationFragmentActivity)getActivityOrParent()).resetWelcomeFlag();
		}
		if (stateCallback != null) {
			stateCallback.onRefresh();
		}
	}

    @Override
    public void onPositiveClick(int dialogId) {
		Logger.debug("onDialogPositiveClick");
		// Dialog 35 OK retries Facebook with SSO_WITH_FALLBACK, and id 20 starts facebookLogin.
		// Other ids do nothing.
		switch(dialogId) {
		default:
			break;
		// Facebook連携確認ダイアログ：OK
		case 35:
			loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
			startSnsOauth(SnsConstants.facebookName);
			break;
		case 20:
			facebookLogin();
			break;
		}
	}
    
    final void facebookLogin() {
    	Logger.debug("facebookLogin");
     	// When the Facebook app is installed, dialog 35 asks how to sign in. Otherwise
     	// authorization starts with the current loginBehavior.
     	if (FacebookManager.isFacebookInstalled(homeActivity.getApplicationContext())) {
      		// Facebookアプリがインストール済みの場合、確認ダイアログを表示
      		showDialog(35);
      	} else {
      		startSnsOauth(SnsConstants.facebookName);
      	}
    }

    @Override
    public void onNegativeClick(int dialogId) {
		// Cancel on dialog 35 still starts Facebook authorization, but with SUPPRESS_SSO. Cancel
		// on id 20 only hides progress.
		switch(dialogId) {
		default:
			break;
		// Facebook連携確認ダイアログ：キャンセル
		case 35:
			loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
			startSnsOauth(SnsConstants.facebookName);
			break;
		case 20:
			dismissProgress();
			Logger.debug("dismissProgress");
			break;
		}
	}
	
	@Override
	public void onRepairError() {
		dismissProgress();
		dismiss();
		// コールバック処理
		if (stateCallback != null) {
			stateCallback.onRefresh();
		}
	}
	
	@Override
	public void onCancelClick2(int dialogId) {}
	
	public void startTwitterOauth() {
		// Checks the stored Twitter token. TwitterOauthCallback receives the outcome along with
		// this popup.
		new TwitterManager(getActivityOrParent()).checkToken(new TwitterOauthCallback(this));
	}

	/**
	 * While this is non-null, both startSocialLogin and startTwitterLogin return without doing
	 * anything.
	 */
	ApiBaseTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> socialLoginTask = null;

	final void startSocialLogin() throws CoreException {
		if (socialLoginTask == null) {
			ApiRequestSocialLoginDto request = new ApiRequestSocialLoginDto();

			UserInfoManager userInfo = UserInfoManager.getInstance(getActivityOrParent());

			SessionStore sessionStore = SessionStore.getInstance(getActivityOrParent());

			request.uuid = userInfo.getOrCreateUuid();
			request.locale = Locale.getDefault().toString();
			request.deviceToken = GcmRegistrationHelper.getRegistrationId(getActivityOrParent());
			request.os = DeviceUtil.getOsVersionString();
			// The Facebook id and token come from the session store's cookie and session values.
			request.facebookId = sessionStore.getCookie();
			request.facebookToken = sessionStore.getSession();

			// 生成
			socialLoginTask = new SocialLoginTask(getActivityOrParent(), SnsConstants.facebookName, socialLoginCallback);
			socialLoginTask.setTokenRequired(false);
			socialLoginTask.start(request);
		}
	}

	final void startTwitterLogin() throws CoreException {
		if (socialLoginTask == null) {
			ApiRequestSocialLoginDto request = new ApiRequestSocialLoginDto();

			UserInfoManager userInfo = UserInfoManager.getInstance(getActivityOrParent());

			UserStore userStore = UserStore.getInstance(getActivityOrParent());

			request.uuid = userInfo.getOrCreateUuid();
			request.locale = Locale.getDefault().toString();
			request.deviceToken = GcmRegistrationHelper.getRegistrationId(getActivityOrParent());
			request.os = DeviceUtil.getOsVersionString();
			request.twitterId = userStore.getUserId();
			request.twitterToken = userStore.getToken();
			request.twitterTokenSecret = userStore.getSecret();

			// Also fills a blank nickname and replaces iconPath when the stored phone value is
			// non-empty, using the same fallbacks as submitSignup.
			if (StringUtil.isBlank2((CharSequence) nickname)) {
				nickname = userStore.getName();
			}
			if (StringUtils.isNotEmpty(userStore.getPhone())) {
				iconPath = userStore.getPhone();
			}

			// 生成
			socialLoginTask = new SocialLoginTask(getActivityOrParent(), SnsConstants.twitterName, socialLoginCallback);
			socialLoginTask.setTokenRequired(false);
			socialLoginTask.start(request);
		}
	}
	
	final void saveLoginResult() throws CoreException {
		UserInfoManager userInfo =  UserInfoManager.getInstance(getActivityOrParent());
		TokenStore tokenStore = TokenStore.loadFromPrefs(getActivityOrParent());
		// The ids token must be built from the user id before setTokens, and commitTokens must
		// persist them before the user info is updated.
		tokenStore.buildIdsToken(loginResponse.userId);
		tokenStore.setTokens(userInfo.getOrCreateUuid(), loginResponse.emergencyToken, loginResponse.idsToken);
		tokenStore.commitTokens();
		userInfo.setDeviceSettingE(loginResponse.token);//セッショントークン
		userInfo.setDeviceSettingB(loginResponse.identifier);//ユーザID
		userInfo.setSnsRegister(true);//SNS登録済み
		userInfo.setAccountIconUrl(loginResponse.iconFile);// アイコンURL

		userInfo.setSettingStartActivity(2);			// ログイン時にアクティビティ設定を保存する
	}

	// =================================================================================================
	// HTTP リクエスト用コールバック
	// =================================================================================================
	// =================================================================================================
	// 登録
	/**
	 * アカウント登録コールバック
	 */
	private Callback<ApiResponseSnsSignupDto> signupCallback = new SignupFacebookCallback(this);
	  
	private Callback<ApiResponseDto> activateCallback = new SignupTwitterCallback(this);
	
	private Callback<ApiResponseMailAddressLoginDto> socialLoginCallback = new SignupLoginCallback(this);
	
}
