/*
 * Drives the account login screen, which has a mail-address and password form plus Facebook and
 * Twitter buttons; onViewReady handles clicks by view id and ignores them while a signup is in
 * progress. Mail login sends a MailAddressLoginTask whose callback stores the response, calls
 * onLoginSuccess to persist tokens and settings, then calls startTokenLogin, and both repair
 * outcomes end in finishWithResult. Social login first makes sure the provider is authorised, then
 * onSuccess sends a SocialLoginTask. The two task fields let only one login request run at a time.
 * signupInProgress, retryStep and authToken carry state through requestSnsSignup, activation and
 * the handleStep and advanceStep chain.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.SessionLoginBehavior;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsForgetLoginPasswordFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.RepairListener;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.MailAddressLoginTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;

/**
 * SNSメールアドレスでログインFragment
 */
public class SnsMailAddressLoginFragment extends CommonFragment implements DialogCallback, FacebookLoginListener, RepairListener {
  /**
   * ログインボタンID
   */
  int loginButtonId;

  /**
   * メール入力欄
   */
  EditText mailAddressEdit;
  /**
   * パスワード入力欄
   */
  private EditText passwordEdit;

  /**
   * ユーザ名
   */
  String userName;

  /**
   * サインアップレスポンス
   */
  ApiResponseSnsSignupDto signupResponse;
  /**
   * ログインレスポンス
   */
  ApiResponseMailAddressLoginDto loginResponse;

  /**
   * メール入力欄のTextWatcher
   */
  private TextWatcher textWatcher = new MailAddressTextWatcher(this);

  /**
   * Tag passed to Logger.logDebug by the two repair outcome callbacks.
   */
  final String logTag = SnsMailAddressLoginFragment.class.getSimpleName();

  /**
   * 処理中フラグ
   */
  private boolean signupInProgress;

  /**
   * アイコンのファイル
   */
  File iconFile;

  /**
   * 修復時のトークン
   */
  String authToken;

  /**
   * メールアドレスログインの非同期タスク
   */
  MailAddressLoginTask mailAddressLoginTask;

  /**
   * Id of the Facebook account dialog; onPositiveClick and onNegativeClick act only on this id,
   * and onViewReady passes it straight to onNegativeClick when the Facebook app is absent. Being a
   * constant expression lets it serve as a case label.
   */
  private final int dialogId = 10000;

  private final int defaultMode = 0;

  /**
   * 修復ResumeStep.
   */
  int retryStep;

  /**
   * メールアドレスログインのコールバック
   */
  private Callback<ApiResponseMailAddressLoginDto> mailLoginCallback = new MailAddressLoginCallback(this);

  /**
   * Set from the KEY_CLOSE_BUTTON argument in onInitView; when true, createContentView gives the
   * back button the close drawable.
   */
  private boolean showCloseButton = false;
  /**
   * Set by onInitView on the first welcome only; finishWithResult then starts SnsHomeActivity
   * before clearing the back stack.
   */
  private boolean launchHomeOnFinish = false;

  /**
   * Facebookログインの挙動
   */
  private SessionLoginBehavior facebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

  /**
   * ソーシャルログインの非同期タスク
   */
  ApiBaseTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> socialLoginTask = null;

  /**
   * ソーシャルログインのコールバック
   */
  private Callback<ApiResponseMailAddressLoginDto> socialLoginCallback = new MailLoginSnsLoginCallback(this);
  /**
   * SNSサインアップのコールバック
   */
  private Callback<ApiResponseSnsSignupDto> signupCallback = new MailLoginSnsSignupCallback(this);
  /**
   * サインアップの非同期タスク
   */
  private ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> signupTask = null;

  /**
   * アクティベートのコールバック
   */
  private Callback<ApiResponseDto> activateCallback = new SnsLoginCallback(this);


  /**
   * Takes no parameters; settings are read from the fragment arguments in onInitView.
   */
  public SnsMailAddressLoginFragment() {
  }

  /**
   * Facebookログイン開始
   */
  private void startFacebookLogin() throws CoreException {
    // Registers this fragment with the host only when the host is SnsWelcomeActivity, then applies
    // the current facebookLoginBehavior, so a choice made in the account dialog takes effect on
    // this attempt.
    if (requireActivity() instanceof SnsWelcomeActivity) {
      ((SnsWelcomeActivity) requireActivity()).setRegisterFragment(this);
    }
    getFacebookCallback().setLoginBehavior(facebookLoginBehavior);
    getFacebookCallback().setRequestedPermission("public_profile");
    getFacebookCallback().login(-1, this);
  }

  /**
   * アカウントの登録指示
   */
  final void requestSnsSignup() throws CoreException {
    // Re-entry guard: a call made while a signup is pending returns at once, and in this class
    // only onActivateResult sets the flag back to false.
    if (signupInProgress) {
      return;
    }
    signupInProgress = true;
    final UserInfoManager ui = UserInfoManager.getInstance(requireActivity());

    ApiRequestSnsSignupDto send = new ApiRequestSnsSignupDto();
    send.uuid = ui.getOrCreateUuid();
    send.locale = Locale.getDefault().toString();
    send.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
    send.os = DeviceUtil.getOsVersionString();
    // Provider fields follow the button recorded in loginButtonId; with any other id, neither
    // Facebook nor Twitter fields are sent and userName keeps its previous value.
    if(loginButtonId == R.id.sns_login_facebook_login_btn) {
      SessionStore store = SessionStore.getInstance(requireActivity());
      // Facebook identity fields are sent only when the store holds a valid token; userName is
      // read either way, so the display name can be set while the ids stay null.
      if (store.isValid()) {
        send.facebookId = store.getCookie();
        send.facebookName = store.getRefresh();
        send.facebookToken = store.getSession();
      }

      userName = store.getRefresh();

      if (store.isValid() && StringUtils.isNotBlank(store.getSessionId())) {
        send.iconFile = store.getSessionId();
      }
    }
    else if(loginButtonId == R.id.sns_login_twitter_login_btn) {
      final UserStore us = UserStore.getInstance(requireActivity());
      // Twitter fields are sent only when the store has credentials and a non-blank user id, while
      // userName below is read in every case.
      if (us.hasCredentials()) {
        final String userId = us.getUserId();
        if (!StringUtils.isBlank(userId)) {
          send.twitterId = String.valueOf(userId);
          send.twitterName = us.getEmail();
          send.twitterScreenName = us.getName();
          send.twitterToken = us.getToken();
          send.twitterTokenSecret = us.getSecret();
        }
      }

      userName = us.getName();

      if (us.hasCredentials() && StringUtils.isNotBlank(us.getPhone())) {
        send.iconFile = us.getPhone();
      }
    }
    // The self phone number is sent only as the output of ContactUtil.toSha256, and only when an
    // SNS-auth phone exists and is non-blank; both social logins follow the same rule.
    if (ui.hasSnsAuthPhoneNo() && StringUtils.isNotBlank(ui.getSnsSelfPhoneNo())) {
      send.phoneNumber = ContactUtil.toSha256(ui.getSnsSelfPhoneNo());
    }

    // camera-n関連はnullであること
    send.cameranId = null;
    send.cameranPassword = null;

    // The display name is userName passed with bounds 0 and 15 to CodePointUtil.safeSubstring.
    send.displayName = CodePointUtil.safeSubstring(userName, 0, 15);

    iconFile = new File(StorageUtil.externalPath(".icon"));
    // The task is kept in signupTask so that handleStep and onActivateResult can clear it; like
    // the login tasks, it runs with setTokenRequired(false).
    signupTask = new SnsSignupTask(this, requireActivity(), signupCallback);
    signupTask.setTokenRequired(false);
    signupTask.start(send);
  }

  /**
   * ステップ処理
   */
  final void handleStep() throws CoreException {
    // Step 0 ends the chain by closing progress and pushing SnsFollowCandidateFragment. A step
    // accepted by hasActionForCode asks IncentiveManager for incentive info using authToken and
    // continues in IncentiveCallback; any other step is skipped through advanceStep.
    if (retryStep == 0) {
      dismissProgress();
      showNextScreen();
      signupTask = null;
    }
    else if (hasActionForCode(retryStep)) {
      IncentiveManager im = new IncentiveManager(requireActivity());
      im.requestIncentiveInfo(authToken, retryStep, new IncentiveCallback(this));
    }
    else {
      advanceStep();
    }

  }

  private void showNextScreen() {
    SnsFollowCandidateFragment fragment = new SnsFollowCandidateFragment();
    pushFragment(fragment);
  }

  /**
   * 次のステップへ進める
   */
  final void advanceStep() {
    try {
      // getNextStep maps 3 to 4, 4 to 5 and everything else to 0, so this recursion always stops.
      // For example, starting at 3 with no actions, it runs 3, 4, 5, 0 and then shows the next
      // screen.
      retryStep = getNextStep(retryStep);
      handleStep();
    }
    catch (CoreException e) {
      // Any CoreException raised further down the step chain is logged here and stops the chain.
      Logger.logError(e);
    }
  }

  /**
   * @param context
   * @param uuid
   * @param keyId
   * @param key
   * @param token SnsSignup.token
   * @throws CoreException
   */
  public static ApiRequestSnsActivateDto buildActivateRequest(Context context, String uuid, String keyId, String key, String token) throws CoreException {

    // A null context or any blank string throws before a request is built, so callers never
    // receive a partly filled request.
    if (context == null || StringUtils.isBlank(uuid) || StringUtils.isBlank(keyId) || StringUtils.isBlank(key) || StringUtils.isBlank(token)) {
      throw new CoreException("any param is null");
    }

    ApiRequestSnsActivateDto send = new ApiRequestSnsActivateDto();

    send.uuid = uuid;
    send.locale = Locale.getDefault().toString();
    send.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
    send.os = DeviceUtil.getOsVersionString();
    send.idsToken = TokenStore.createToken(key, TokenStore.readValues(keyId));
    send.token = token;

    return send;
  }

  /**
   * 状態をみてFragmentを切り替える
   *
   */
  private void finishWithResult(int loginType) {
    try{
      dismissProgress();
      // ホーム画面へ
      SnsWelcomeActivity actv = (SnsWelcomeActivity)requireActivity();
      // The home screen is launched first, only when flagged; the login type is then recorded and
      // the back stack cleared on the welcome activity.
      if(launchHomeOnFinish) {
        Intent homeIntent = SnsHomeActivity.createIntent(actv, 0, null);
        BaseActivity.startActivitySafely(actv, homeIntent);
      }
      actv.setLoginType(loginType);
      actv.clearBackStack();
    }catch(CoreException e){
      Logger.logError(e);
    }
  }

  /**
   * アクティブのリクエストを送る
   *
   * @param uuid
   * @param keyId
   * @param key
   * @param token SnsSignup.token
   * @throws CoreException
   */
  void activateSns(String uuid, String keyId, String key, String token) throws CoreException {

    // Uses getActivity(), so on a detached fragment the null context makes buildActivateRequest
    // throw CoreException instead of a request being sent.
    ApiRequestSnsActivateDto send = buildActivateRequest(getActivity(), uuid, keyId, key, token);

    new SnsActivateTask(this, getActivity(), activateCallback).start(send);
  }

  /**
   * 次のステップIDを返す
   */
  private int getNextStep(int currentStep) {
    // Unlisted steps, including 5 and 0, yield 0, which handleStep treats as the end of the chain.
    int next = 0;
    switch(currentStep){
      case 3:
        next = 4;
        break;
      case 4:
        next = 5;
        break;
      default:
        break;
    }
    return next;
  }

  /**
   * ログイン成功時の処理
   *
   * @throws CoreException
   */
  final void onLoginSuccess() throws CoreException {
    // Reads loginResponse, which MailAddressLoginCallback assigns before calling this method. The
    // tokens are set against the device uuid and committed last, after the raw key is saved from
    // the user id.
    UserInfoManager userInfo = UserInfoManager.getInstance(requireActivity());
    // ユーザトークンを保存
    TokenStore tokenStore = TokenStore.loadFromPrefs(requireActivity());
    tokenStore.saveRawKey(loginResponse.userId);
    tokenStore.setTokens(userInfo.getOrCreateUuid(), loginResponse.emergencyToken, loginResponse.idsToken);
    tokenStore.commitTokens();

    userInfo.setDeviceSettingE(loginResponse.token);
    userInfo.setDeviceSettingB(loginResponse.identifier);

    userInfo.setSnsRegister(true);
    // A null icon URL skips the download, but a blank one is still passed on to IconManager.
    downloadIcon(loginResponse.iconFile);
    userInfo.setSettingStartActivity(2);
  }

  /**
   * アクティブからの返却時の処理<br>
   * エラーを表示して登録状態を破棄する
   *
   * @param dto
   */
  void onActivateResult(ApiResponseDto dto) {
    try {
      dismissProgress();
      Logger.logTrace("dismissProgress");
      // A null dto and a dto with no error both fall through to the retry toast.
      if (dto != null && dto.error != null) {
        showErrorToast(dto.error);
      }
      else {
        showRetryToast();
      }
      // TokenStoreを破棄してサインインやりなおし
      UserInfoManager ui = UserInfoManager.getInstance(requireActivity());
      ui.setSnsRegister(false);

      TokenStore tokenStore = TokenStore.loadFromPrefs(requireActivity());
      tokenStore.clearValues();
      signupInProgress = false;
      signupTask = null;
    }
    catch (CoreException e) {
      // The same reset as in the try block; without it, a CoreException above would leave
      // signupInProgress true and onViewReady would ignore every click.
      signupInProgress = false;
      signupTask = null;
      Logger.logError(e);
    }
  }

  /**
   * ユーザーの修復処理 <br>
   * @param secretToken
   */
  void startTokenLogin(String secretToken) throws CoreException {
    IncentiveManager im = new IncentiveManager(requireActivity());
    // Passes this fragment, which implements RepairListener, as the listener for the repair of the
    // login token.
    im.repair(secretToken, this);
  }

  /**
   * アイコンダウンロードして保存
   *
   * @param cloudFrontUrl
   * @throws CoreException
   */
  private void downloadIcon(String cloudFrontUrl) throws CoreException {
    // Only null is checked here.
    if (cloudFrontUrl == null) {
      return;
    }
    IconManager.loadIconAsync(requireActivity(), cloudFrontUrl, null);
  }

  /**
   * メールアドレスとパスワードでログイン
   *
   * @param address
   * @param password
   * @throws CoreException
   */
  private void loginWithMailAddress(String address, String password) throws CoreException {
    // Only one login request at a time: nothing happens while a mail or social task is still
    // referenced. MailAddressLoginCallback clears mailAddressLoginTask once a result arrives.
    if ((mailAddressLoginTask == null) && (socialLoginTask == null)) {
      hideHeaderProgress();

      ApiRequestMailAddressLoginDto send = new ApiRequestMailAddressLoginDto();
      // ユーザートークンとIDなどの送信
      UserInfoManager ui = UserInfoManager.getInstance(requireActivity());
      send.email = address;
      send.password = password;
      send.uuid = ui.getOrCreateUuid();
      send.locale = Locale.getDefault().toString();
      send.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
      send.os = DeviceUtil.getOsVersionString();
      mailAddressLoginTask = new MailAddressLoginTask(requireActivity(), mailLoginCallback);
      mailAddressLoginTask.setTokenRequired(false);
      mailAddressLoginTask.start(send);
      addAsyncTask(mailAddressLoginTask);
    }
  }

  /**
   * Facebookでログイン
   *
   * @throws CoreException
   */
  private void loginWithFacebook() throws CoreException {
    if ((mailAddressLoginTask == null) && (socialLoginTask == null)) {
      // Recording the button here makes a later requestSnsSignup fill the Facebook fields.
      loginButtonId = R.id.sns_login_facebook_login_btn;

      ApiRequestSocialLoginDto send = new ApiRequestSocialLoginDto();
      // ユーザートークンとIDなどの送信
      UserInfoManager ui = UserInfoManager.getInstance(requireActivity());
      SessionStore st = SessionStore.getInstance(requireActivity());
      send.uuid = ui.getOrCreateUuid();
      send.locale = Locale.getDefault().toString();
      send.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
      send.os = DeviceUtil.getOsVersionString();
      send.facebookId = st.getCookie();
      send.facebookToken = st.getSession();

      if (ui.hasSnsAuthPhoneNo() && StringUtils.isNotBlank(ui.getSnsSelfPhoneNo())) {
        send.phoneNumber = ContactUtil.toSha256(ui.getSnsSelfPhoneNo());
      }
      // The provider name is the same constant that onSuccess matches for Facebook.
      socialLoginTask = new SocialLoginTask(requireActivity(), SnsConstants.facebookName, socialLoginCallback);
      socialLoginTask.setTokenRequired(false);
      socialLoginTask.start(send);
    }
  }

  /**
   * Twitterでログイン
   *
   * @throws CoreException
   */
  private void loginWithTwitter() throws CoreException {
    if ((mailAddressLoginTask == null) && (socialLoginTask == null)) {
      // Same guard as the other logins; recording the button makes a later requestSnsSignup fill
      // the Twitter fields.
      loginButtonId = R.id.sns_login_twitter_login_btn;

      ApiRequestSocialLoginDto send = new ApiRequestSocialLoginDto();
      // ユーザートークンとIDなどの送信
      UserInfoManager ui = UserInfoManager.getInstance(requireActivity());
      UserStore us = UserStore.getInstance(requireActivity());
      send.uuid = ui.getOrCreateUuid();
      send.locale = Locale.getDefault().toString();
      send.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
      send.os = DeviceUtil.getOsVersionString();
      send.twitterId = us.getUserId();
      send.twitterToken = us.getToken();
      send.twitterTokenSecret = us.getSecret();
      if (ui.hasSnsAuthPhoneNo() && StringUtils.isNotBlank(ui.getSnsSelfPhoneNo())) {
        send.phoneNumber = ContactUtil.toSha256(ui.getSnsSelfPhoneNo());
      }
      socialLoginTask = new SocialLoginTask(requireActivity(), SnsConstants.twitterName, socialLoginCallback);
      socialLoginTask.setTokenRequired(false);
      socialLoginTask.start(send);
    }
  }

  /**
   * Facebookの認証済み判定
   *
   * @throws CoreException
   */
  private boolean isFacebookConnected() throws CoreException {
    // Connected means the Facebook token store holds a non-blank session.
    return StringUtils.isNotBlank(getFacebookCallback().getTokenStore().getSession());
  }

  /**
   * Twitterの認証済み判定
   *
   * @throws CoreException
   */
  private boolean isTwitterConnected() throws CoreException {
    return StringUtils.isNotBlank(getSnsRequestManager().getAccessToken());
  }

  /**
   * アカウントダイアログ
   *
   * @throws CoreException
   */
  private void showFacebookAccountDialog() throws CoreException {
    // Shows the account-choice dialog with this fragment as target; onPositiveClick and
    // onNegativeClick act on its buttons through dialogId.
    Bundle args = new Bundle();
    String msg = getStringSafe(R.string.msg_select_facebook_account);
    args.putString("message", msg);
    args.putInt("dialog_id", dialogId);
    args.putInt("mode", 2);
    args.putString("label_nega", getString(R.string.label_sns_select_other_account));
    CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.logInfo("onCreateViewExec");
    View view = inflater.inflate(R.layout.sns_mail_address_login_fragment_layout03, container, false);

    View buttonFacebook = view.findViewById(R.id.sns_login_facebook_login_btn);
    buttonFacebook.setOnClickListener(this);

    View buttonTwitter = view.findViewById(R.id.sns_login_twitter_login_btn);
    buttonTwitter.setOnClickListener(this);

    mailAddressEdit = (EditText) view.findViewById(R.id.sns_mail_address_edit);
    // テキストサイズ調整
    mailAddressEdit.setTextSize(11);
    // Starts at 11, the size MailAddressTextWatcher uses for an empty field; the first typed
    // character switches it to 16.
    mailAddressEdit.addTextChangedListener(textWatcher);

    passwordEdit = (EditText) view.findViewById(R.id.sns_mail_password_edit);

    View login = view.findViewById(R.id.sns_login_button);
    login.setOnClickListener(this);

    View forget = view.findViewById(R.id.sns_forget_password);
    forget.setOnClickListener(this);

    ImageView back = (ImageView) view.findViewById(R.id.sns_mail_address_login_fragment_layout_back_button);
    if (showCloseButton) {
      back.setImageResource(R.drawable.selector_btn_close);
    }
    back.setOnClickListener(this);

    return view;
  }

  @Override
  public void onCancel() {
    dismissProgress();
  }

  @Override
  protected void onInitView(Bundle bundleArgs) throws CoreException {

    // 初回の場合はホーム画面を起動する
    UserInfoManager um = UserInfoManager.getInstance(requireActivity());
    // The flag is marked at once, so later visits to this screen find it set and do not launch
    // home.
    if (!um.isFirstWelcome()) {
      launchHomeOnFinish = true;
      um.markFirstWelcome();
    }

    // getArguments() is used without a null check, so this fragment must be created with an
    // arguments bundle.
    showCloseButton = getArguments().getBoolean("KEY_CLOSE_BUTTON", false);
    requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  protected void onViewReady(View view) {
    // While a signup is pending, every click on this screen is ignored.
    if (signupInProgress) {
      return;
    }
    switch (view.getId()) {
      case R.id.sns_login_facebook_login_btn: {
        // Facebookログイン
        try {
          // When offline, shows a toast and stops before tracking or any login work.
          if (!AppUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.msg_network_unconected);
            return;
          }
          // イベントトラッキング
          EventTracker.trackEventWithOptions(getActivity(), 110110, null);

          // An existing session logs in at once. Otherwise, when the Facebook app is installed the
          // user picks an account in the dialog; without it, the negative path runs directly and
          // starts login with SUPPRESS_SSO.
          if (isFacebookConnected()) {
            hideHeaderProgress();
            loginWithFacebook();
          }
          else if (FacebookManager.isFacebookInstalled(requireActivity())) {
            showFacebookAccountDialog();
          }
          else {
            onNegativeClick(dialogId);
          }
        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;
      }

      case R.id.sns_login_twitter_login_btn: {
        // Twitterログイン
        try {
          if (!AppUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.msg_network_unconected);
            return;
          }
          // イベントトラッキング
          EventTracker.trackEventWithOptions(getActivity(), 110120, null);
          loginButtonId = R.id.sns_login_twitter_login_btn;

          // With a stored access token, login is sent at once. Otherwise authorisation starts
          // through the SNS request manager on Honeycomb and later, and older versions finish the
          // welcome activity with code 102.
          if (isTwitterConnected()) {
            hideHeaderProgress();
            loginWithTwitter();
          }
          else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getSnsRequestManager().authorize(-1, this);
          }
          else {
            ((SnsWelcomeActivity) requireActivity()).finishWithCode(102);
          }

        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;
      }

      case R.id.sns_login_button: {
        // ログイン
        String address = mailAddressEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // 入力チェック
        if (address.length() == 0) {
          try {
            // Only length 0 is rejected, so an address or password made of spaces is still sent;
            // an empty field shows an alert and returns before tracking.
            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_sns_reconfirm_mail_address_alert_no_input);
          }
          catch (CoreException e) {
            Logger.logError(e);
          }
          return;
        }
        if (password.length() == 0) {
          try {
            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_sns_change_password_alert_no_input);
          }
          catch (CoreException e) {
            Logger.logError(e);
          }
          return;
        }
        try {
          // イベントトラッキング
          EventTracker.trackEventWithOptions(getActivity(), 110130, null);
          // Does nothing if a login task is still running.
          loginWithMailAddress(address, password);
        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;
      }
      case R.id.sns_mail_address_login_fragment_layout_back_button: {
        // 戻る
        showErrorAndClose();
        break;
      }
      case R.id.sns_forget_password:
        try {
          // イベントトラッキング
          EventTracker.trackEventWithOptions(getActivity(), 110140, null);
          startActivity(new Intent(requireActivity(), SnsForgetLoginPasswordFragmentActivity.class));
        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;
    }
  }

  @Override
  public void onSuccess(String provider) {
    try {
      // Called after provider authorisation; the provider string chooses which social login to
      // send, and an unrecognised provider does nothing.
      if (SnsConstants.facebookName.equals(provider)) {
        hideHeaderProgress();
        loginWithFacebook();
      }
      else if (SnsConstants.twitterName.equals(provider)) {
        hideHeaderProgress();
        loginWithTwitter();
      }
    }
    catch (CoreException e) {
      Logger.logError(e);
    }
  }

  @Override
  public void onError(String provider) {
    // Only closes progress; no message or retry follows.
    dismissProgress();
  }

  @Override
  public void onPositiveClick(int dialog_id) {
    switch (dialog_id) {
      case dialogId:
        // アカウントを選択してリクエスト投げ直し
        try {
          // Stored before startFacebookLogin reads it: the positive button allows SSO with
          // fallback, and the negative one falls back to SUPPRESS_SSO.
          facebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
          startFacebookLogin();
        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onNegativeClick(int dialog_id) {
    switch (dialog_id) {
      case dialogId:
        // ログインで再試行
        try {
          facebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
          startFacebookLogin();
        }
        catch (CoreException e) {
          Logger.logError(e);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Repair outcome: success and failure both close progress and finish with login type 101.
   */
  @Override
  public void onFacebookOAuthSuccess() {
    Logger.logDebug(logTag, "onLoginIncentiveSuccess");
    dismissProgress();
    finishWithResult(101);
  }

  @Override
  public void onRepairError() {
    Logger.logDebug(logTag, "onLoginIncentiveFailed");
    dismissProgress();
    // Failure shows a message only in test mode; otherwise it finishes just like success.
    if (FeatureFlags.isTestMode()) {
      LayoutUtil.setContentLayoutByName(getActivity(), "インセンティブの取得に失敗しました");
    }
    finishWithResult(101);
  }

  /**
   * Left empty, so this dialog callback changes nothing.
   */
  @Override
  public void onCancelClick2(int dialog_id) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // A cancelled result closes progress and logs out of Facebook; any other result is forwarded
      // to the Facebook helper.
      if (resultCode == Activity.RESULT_CANCELED) {
        dismissProgress();
        getFacebookCallback().logout();
      }
      else {
        hideHeaderProgress();
        getFacebookHelper().onActivityResult(requestCode, resultCode, data);
      }
    }
    catch (CoreException e) {
    }
  }

  @Override
  public void onDestroy() {
    // getActivity() may already be null here; the event is tracked only when the user leaves
    // without being logged in.
    FragmentActivity actv = getActivity();
    if (actv != null) {
      if (!UserInfoManager.getInstance(actv).isLoggedIn()) {
        EventTracker.trackEventWithOptions(actv, 110150, null);
      }
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    Logger.logInfo("onResume");
    super.onResume();
    try {
      // Lets the SNS request manager pick up a pending OAuth callback when the screen returns,
      // such as after the Twitter authorize call.
      getSnsRequestManager().onResumeOAuthCallback();
    }
    catch (CoreException e) {
    }
  }
}
