/*
 * Fragment that runs signup and social login for the SNS features, from either the home screen or
 * the notifications screen; createContentView picks the layout and screenType from the hosting
 * activity. onClick dispatches on the clicked view's tag: the Facebook and Twitter buttons start
 * OAuth through FacebookManager and TwitterManager, and onSuccess then sends a social login
 * request, while the nickname button builds and sends a signup request from whatever SNS
 * credentials are stored. Responses arrive through the Callback fields and helper classes built
 * with this fragment, which can read its package-private fields such as nickname, snsType,
 * signupStep, authToken, mailLoginResponse and inProgress. After signup, proceedStep and
 * advanceStep walk signupStep, asking for incentive info on steps that hasActionForCode accepts,
 * until step 0 sends the user to the welcome screen.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.AgreementActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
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
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.view.DetectableSoftKeyRelativeLayout;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.DisplayUtils;

public class SnsSignupFragment extends CommonFragment implements View.OnClickListener, FacebookLoginListener, RepairListener {

    /**
     * Tag passed to Logger for this fragment's debug and error output.
     */
    final String TAG = SnsSignupFragment.class.getSimpleName();

    /**
     * View tags set in initViews; onClick copies the clicked view's tag into snsType and switches
     * on it, and submitSignup compares snsType against the facebook and twitter tags to decide
     * which credentials to send.
     */
    private final String facebookTag = "facebook";
    private final String twitterTag = "twitter";
    private final String cameranTag = "cameran";
    private final String loginTag = "login";
    private final String agreeTag = "agree";

    private final int defaultMode = 0;
    /**
     * Step value that ends the chain in proceedStep; nextStep returns it for every step except 3
     * and 4.
     */
    private final int defaultStep = 0;

    private final int maxRetryCount = 3;

    /**
     * Warning shown by onClick when the nickname is blank; every click that passes the progress
     * and network checks hides it again.
     */
    View attentionView;

    // 表示元の画面 0:ホーム 3:お知らせ
    int screenType;

    // ニックネーム入力欄
    EditText nicknameEditText;
    /**
     * Both SNS buttons are kept as fields so updateSnsButtons can swap their backgrounds between
     * the on and off selectors on each resume.
     */
    private Button facebookButton;
    private Button twitterButton;

    /**
     * Cleared by dismissPopup after dismissing, so later calls find null and do nothing.
     */
    private PopupWindow popupWindow;

    /**
     * Parent of the hosting activity, set in createContentView and nulled in onDestroy; dialogs,
     * signup and incentive requests all use it as their context.
     */
    SnsHomeActivity homeActivity;

    //ロードフラグ
    boolean inProgress;

    // 入力された値
    String nickname;
    /**
     * Tag of the last clicked view, one of the tag constants above; onCancel and onError hand it
     * to onSnsCancel.
     */
    String snsType;
    /**
     * Filled from the stored Twitter or Facebook data in loginWithTwitter and submitSignup, then
     * sent as the signup request's iconFile.
     */
    private String profileImageUrl;

    /**
     * NicknameWatcher is attached to nicknameEditText in initViews.
     */
    private TextWatcher nicknameWatcher = new NicknameWatcher(this);

    private Handler handler = new Handler();
    /**
     * onPause removes any pending post of this runnable from handler so it cannot run while
     * paused.
     */
    private Runnable hideRunnable = new SoftKeyboardRunnable(this);

    /**
     * Login behavior applied in startSnsOauth; dialog 35's buttons switch it between
     * SSO_WITH_FALLBACK and SUPPRESS_SSO, and it starts as SUPPRESS_SSO.
     */
    private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
    private FacebookManager facebookOauth;
    private TwitterManager twitterOauth;

    /**
     * Set by submitSignup and cleared by handleActivateResponse and by proceedStep once the step
     * chain reaches defaultStep.
     */
    private ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> signupTask;
    ApiResponseSnsSignupDto signupResponse;

    /**
     * Created in createContentView with facebookOauth's status callback; onPause and onResume
     * forward to it without a null check, so it has to exist before the first resume.
     */
    private UiLifecycleHelper uiLifecycleHelper;
    /**
     * Set on each view creation; onResume uses it to choose between FocusInputRunnable and
     * RefreshRunnable.
     */
    private boolean firstResume;
    /**
     * True between onResume and onPause.
     */
    boolean resumed;
    /**
     * Shared by showSingleButtonDialog and showTwoButtonDialog; while it is showing, neither
     * builds a new dialog.
     */
    Dialog dialog;

    File iconTempFile;

    // ステップ用
    int signupStep;

    /**
     * loginWithFacebook and loginWithTwitter send a request only while this is null, so a second
     * auth success does not send a second login while it holds a task.
     */
    ApiBaseTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> socialLoginTask = null;
    /**
     * Passed to IncentiveManager.requestIncentiveInfo in proceedStep.
     */
    String authToken;
    /**
     * Read by saveMailLoginResult, so it has to be set before that is called.
     */
    ApiResponseMailAddressLoginDto mailLoginResponse;
    /**
     * Fetched lazily from the parent SnsHomeActivity in setupSoftKeyLayout; onPause detaches its
     * listener.
     */
    DetectableSoftKeyRelativeLayout softKeyLayout;

    /**
     * Each callback is built once with this fragment, so responses can reach its fields and
     * methods.
     */
    private Callback<ApiResponseDto> activateCallback = new SignupResponseCallback(this);

    private Callback<ApiResponseSnsSignupDto> signupCallback = new SnsSignupCallback(this);

    private Callback<ApiResponseMailAddressLoginDto> socialLoginCallback = new MailLoginCallback(this);

    /**
     * Uses homeActivity when it is set and the hosting activity otherwise, shows the
     * signup-complete message, then opens the welcome screen with source "9" from the home screen
     * (screenType 0) and "10" from anywhere else. A CoreException is logged and showErrorAndClose
     * is called instead.
     */
    private void navigateToWelcome() {
        try {
            Activity activity = homeActivity != null ? homeActivity : requireActivity();
            LayoutUtil.setContentLayout(activity, R.string.msg_comp_signup);
            String source = screenType == 0 ? "9" : "10";
            SnsWelcomeActivity.startWelcomeForView(activity, "8", source);
        } catch (CoreException e) {
            Logger.error(e);
            showErrorAndClose();
        }
    }

    /**
     * Moves to the step after the current one and runs it; for example step 3 becomes 4, step 4
     * becomes 5, and any other step becomes 0, which makes proceedStep finish the flow.
     */
    final void advanceStep() {
        this.signupStep = nextStep(signupStep);
        proceedStep();
    }

    /**
     * Facebookアカウントでログインする
     * 
     * @throws CoreException
     */
    final void loginWithFacebook() throws CoreException {
        // One social login at a time: nothing is sent while socialLoginTask holds a task.
        if (socialLoginTask == null) {
            ApiRequestSocialLoginDto requestDto = new ApiRequestSocialLoginDto();
            UserInfoManager userInfo = UserInfoManager.getInstance(requireActivity());
            SessionStore store = SessionStore.getInstance(requireActivity());

            // Same device fields as the Twitter login, signup and activate requests: uuid, default
            // locale string, GCM registration id and OS version.
            requestDto.uuid = userInfo.getOrCreateUuid();
            requestDto.locale = Locale.getDefault().toString();
            requestDto.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
            requestDto.os = DeviceUtil.getOsVersionString();

            // The Facebook id and token come from SessionStore's cookie and session values.
            requestDto.facebookId = store.getCookie();
            requestDto.facebookToken = store.getSession();

            // The response goes to socialLoginCallback, which holds this fragment.
            socialLoginTask = new SocialLoginTask(requireActivity(),
                    SnsConstants.facebookName, socialLoginCallback);
            socialLoginTask.setTokenRequired(false);
            socialLoginTask.start(requestDto);
        }
    }

    /**
     * Twitterアカウントでログインする
     * 
     * @throws CoreException
     */
    final void loginWithTwitter() throws CoreException {
        if (socialLoginTask == null) {
            ApiRequestSocialLoginDto requestDto = new ApiRequestSocialLoginDto();

            UserInfoManager userInfo = UserInfoManager.getInstance(requireActivity());
            UserStore store = UserStore.getInstance(requireActivity());

            requestDto.uuid = userInfo.getOrCreateUuid();
            requestDto.locale = Locale.getDefault().toString();
            requestDto.deviceToken = GcmRegistrationHelper.getRegistrationId(requireActivity());
            requestDto.os = DeviceUtil.getOsVersionString();

            // Twitter id, token and secret are read from UserStore.
            requestDto.twitterId = store.getUserId();
            requestDto.twitterToken = store.getToken();
            requestDto.twitterTokenSecret = store.getSecret();

            // A nickname typed before the click is kept; the stored Twitter name fills it only
            // when it is blank.
            if (StringUtils.isBlank(this.nickname)) {
                this.nickname = store.getName();
            }
            // A non-empty stored value replaces any profile image URL picked earlier.
            if (!TextUtils.isEmpty(store.getPhone())) {
                this.profileImageUrl = store.getPhone();
            }

            socialLoginTask = new SocialLoginTask(requireActivity(),
                    SnsConstants.twitterName, socialLoginCallback);
            socialLoginTask.setTokenRequired(false);
            socialLoginTask.start(requestDto);
        }
    }

    /**
     * Persists a successful social login from mailLoginResponse, which must be non-null: stores
     * the user id key and the uuid, emergency and ids tokens, commits them, saves the token and
     * identifier as device settings, marks the SNS account registered and starts an icon download.
     */
    final void saveMailLoginResult() throws CoreException {
        UserInfoManager userInfo = UserInfoManager.getInstance(requireActivity());
        TokenStore token = TokenStore.loadFromPrefs(requireActivity());
        // saveRawKey and setTokens run before commitTokens so that all of them are written
        // together.
        token.saveRawKey(mailLoginResponse.userId);
        token.setTokens(userInfo.getOrCreateUuid(),
                mailLoginResponse.emergencyToken, mailLoginResponse.idsToken);
        token.commitTokens();
        userInfo.setDeviceSettingE(mailLoginResponse.token);
        userInfo.setDeviceSettingB(mailLoginResponse.identifier);

        // snsアカウント登録済みに変更
        userInfo.setSnsRegister(true);
        // downloadIcon does nothing when the response has no iconFile.
        downloadIcon(mailLoginResponse.iconFile);

        // ウェルカムページの開始方式の指定
        userInfo.setSettingStartActivity(2);
    }

    /**
     * Builds one banner for the notification screen's flipper. The view is inflated without
     * attaching, because the caller adds it to the flipper itself.
     */
    private View createBannerItemView(LayoutInflater inflater, ViewGroup container,
            ApiResponseApplicationJsonDto.ApiResponseApplicationJsonNotificationBannerItemDto item)
            throws CoreException {

        View view = inflater.inflate(R.layout.sns_signup_notification_layout_item, container, false);
        ImageView leftImage = (ImageView) view.findViewById(R.id.signup_notification_image_left);
        ImageView rightImage = (ImageView) view.findViewById(R.id.signup_notification_image_right);

        TextView text = (TextView) view.findViewById(R.id.signup_notification_image_text);
        // newsType 1 selects text03 and every other value selects text01; the display name is
        // wrapped in a font color tag that Html.fromHtml renders below.
        String message = getString(item.newsType == 1 ? R.string.label_news_v3_text03_0
                : R.string.label_news_v3_text01_0, TextUtils.concat(
                        "<font color=#dd5672>", item.displayName, "</font>"));

        // Both image URLs go through CipherUtils.decrypt before being handed to ImageLoader.
        String leftURL = CipherUtils.decrypt(item.userImageURL, true);
        String rightURL = CipherUtils.decrypt(item.postImageURL, true);

        ImageLoader.getInstance().displayImage(leftURL, leftImage);
        ImageLoader.getInstance().displayImage(rightURL, rightImage);

        text.setText(Html.fromHtml(message));
        return view;
    }

    /**
     * Builds the activate request and throws CoreException when the context is null or any of the
     * four strings is null or empty, so no request is built from partial data.
     */
    public static ApiRequestSnsActivateDto buildActivateRequest(Context context, String uuid,
            String idToken, String snsToken, String snsName) throws CoreException {

        if (context == null || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(idToken)
                || TextUtils.isEmpty(snsToken) || TextUtils.isEmpty(snsName)) {
            throw new CoreException("any param is null");
        }

        ApiRequestSnsActivateDto request = new ApiRequestSnsActivateDto();
        request.uuid = uuid;
        request.locale = Locale.getDefault().toString();
        request.deviceToken = GcmRegistrationHelper.getRegistrationId(context);
        request.os = DeviceUtil.getOsVersionString();

        // idsToken is made from the SNS token and the values read from idToken; the token field
        // carries the SNS name.
        request.idsToken = TokenStore.createToken(snsToken, TokenStore.readValues(idToken));
        request.token = snsName;

        return request;
    }

    /**
     * Each button shows its on background when the manager's stored token is non-empty and the off
     * background otherwise; a null activity changes nothing.
     */
    private void updateSnsButtons(Activity activity) {

        if (activity != null) {
            if (facebookButton != null) {
                boolean logined = false;
                FacebookManager fb = new FacebookManager(activity);
                logined = !TextUtils.isEmpty(fb.getTokenStore().getToken());
                facebookButton.setBackgroundResource(logined ? R.drawable.selector_btn_login_facebook_on
                        : R.drawable.selector_btn_login_facebook_off);
            }

            if (twitterButton != null) {
                boolean logined = false;
                TwitterManager tw = new TwitterManager(activity);
                logined = !TextUtils.isEmpty(tw.getTokenStore().getToken());
                twitterButton.setBackgroundResource(logined ? R.drawable.selector_btn_login_twitter_on
                        : R.drawable.selector_btn_login_twitter_off);
            }
        }
    }

    /**
     * A CoreException from buildActivateRequest, for example when getActivity returns null,
     * reaches the caller before any task is created.
     */
    void activateSns(String uuid, String phoneToken, String snsToken, String snsName)
            throws CoreException {

        ApiRequestSnsActivateDto request = buildActivateRequest(getActivity(), uuid, phoneToken,
                snsToken, snsName);

        ActivateSnsTask task = new ActivateSnsTask(this, getActivity(), activateCallback);
        task.start(request);
    }

    /**
     * Always hides the progress and resets inProgress and signupTask. If homeActivity is already
     * null because the fragment was destroyed, it stops there; otherwise it passes the response to
     * ApiErrorHandler, marks the SNS account as not registered and clears the stored token values.
     */
    void handleActivateResponse(ApiResponseDto response) {

        dismissProgress();
        Logger.debug("dismissProgress");
        if (homeActivity == null) {
            inProgress = false;
            signupTask = null;
            return;
        }

        ApiErrorHandler.handleErrorResponse(homeActivity, response);

        UserInfoManager userInfo = UserInfoManager.getInstance(homeActivity);
        userInfo.setSnsRegister(false);
        TokenStore store = TokenStore.loadFromPrefs(homeActivity);
        store.clearValues();

        inProgress = false;
        signupTask = null;
    }

    /**
     * Id 35 asks whether to use the installed Facebook app and relabels the negative button; 200
     * and 100 are the Facebook and Twitter login error messages in a single-button dialog with
     * mode 1. Any other id shows nothing. Needs a non-null homeActivity.
     */
    private void showDialogById(int baseId) {
        Bundle data = new Bundle();
        data.putInt("dialog_id", baseId);
        data.putString("label_posi", homeActivity.getString(R.string.label_ok));
        data.putString("label_nega", homeActivity.getString(R.string.label_cancel));
        switch (baseId) {
            case 35:
                data.putString("message",
                        homeActivity.getString(R.string.msg_select_facebook_account));
                data.putString("label_nega",
                        homeActivity.getString(R.string.label_sns_select_other_account));
                showTwoButtonDialog(data);
                break;
            case 200:
                data.putInt("mode", 1);
                data.putString("message", homeActivity.getString(R.string.msg_fb_login_error));
                showSingleButtonDialog(data);
                break;
            case 100:
                data.putInt("mode", 1);
                data.putString("message", homeActivity.getString(R.string.msg_tw_login_error));
                showSingleButtonDialog(data);
                break;
        }
    }

    /**
     * Returns without doing anything while another dialog is showing. Only dialog_id, label_posi
     * and message are read from the bundle.
     */
    private void showSingleButtonDialog(Bundle data) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        int baseId = data.getInt("dialog_id");
        String posi = data.getString("label_posi");
        String message = data.getString("message");

        dialog = new Dialog(homeActivity);
        // The no-title feature is requested before setContentView, because Android does not allow
        // window features to be requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cameran_dialog_single_button_layout);

        View header = dialog.findViewById(R.id.dialog_title);
        TextView messageView = ((TextView) dialog.findViewById(R.id.dialog_message));
        Button positive = ((Button) dialog.findViewById(R.id.dialog_positive_btn));

        header.setVisibility(View.GONE);
        messageView.setText(message);
        positive.setText(posi);

        // The positive button passes baseId to FirstDialogClickListener, which holds this
        // fragment.
        positive.setOnClickListener(new FirstDialogClickListener(this, baseId));

        dialog.show();

    }

    /**
     * Binds the views and sets their tags and click listeners, then tightens the layout for some
     * screen shapes. It reads screenType, so createContentView sets that before calling this.
     */
    private void initViews(View view) throws CoreException {
        nicknameEditText = (EditText) view.findViewById(R.id.signup_nickname_edittext);
        attentionView = (View) view.findViewById(R.id.signup_attention_view);
        // 入力変化のリスナーを設定する
        nicknameEditText.addTextChangedListener(nicknameWatcher);

        facebookButton = (Button) view.findViewById(R.id.signup_facebook_btn);
        facebookButton.setOnClickListener(this);
        facebookButton.setTag(facebookTag);

        twitterButton = (Button) view.findViewById(R.id.signup_twitter_btn);
        twitterButton.setOnClickListener(this);
        twitterButton.setTag(twitterTag);

        Button cameranButton = (Button) view.findViewById(R.id.signup_cameran_btn);
        cameranButton.setOnClickListener(this);
        cameranButton.setTag(cameranTag);

        Button loginButton = (Button) view.findViewById(R.id.signup_cameran_login_btn);
        loginButton.setOnClickListener(this);
        loginButton.setTag(loginTag);

        View text = view.findViewById(R.id.signup_agree_text);
        text.setOnClickListener(this);
        text.setTag(agreeTag);

        Context context = requireActivity().getApplicationContext();

        // On 9:16 and 3:5 screens the header is cut to 120dp, the message loses its top margin and
        // half of its bottom margin, the nickname field becomes 40dp and the Facebook button's top
        // margin is halved; integer division makes a 25px margin 12px.
        if (DisplayUtil.isRatio9To16(context) || DisplayUtil.isRatio3To5(context)) {
            ImageView header = (ImageView) view.findViewById(R.id.signup_header);
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header
                    .getLayoutParams();
            headerParams.height = DisplayUtils.dpToPx(context, 120);

            TextView message = (TextView) view.findViewById(R.id.signup_message);
            RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) message
                    .getLayoutParams();

            messageParams.topMargin = 0;
            messageParams.bottomMargin /= 2;

            LinearLayout.LayoutParams nicknameParams = (LinearLayout.LayoutParams) nicknameEditText
                    .getLayoutParams();
            nicknameParams.height = DisplayUtils.dpToPx(context, 40);

            LinearLayout.LayoutParams facebookParams = (LinearLayout.LayoutParams) facebookButton
                    .getLayoutParams();
            facebookParams.topMargin /= 2;

            // On 3:5 screens the three signup buttons are also set to 36dp each.
            if (DisplayUtil.isRatio3To5(context)) {
                int height = DisplayUtils.dpToPx(context, 36);
                facebookParams.height = height;

                LinearLayout.LayoutParams twitterParams = (LinearLayout.LayoutParams) twitterButton
                        .getLayoutParams();
                twitterParams.height = height;

                LinearLayout.LayoutParams cameranParams = (LinearLayout.LayoutParams) cameranButton
                        .getLayoutParams();
                cameranParams.height = height;
            }

        } else if (DisplayUtil.isRatio5To8(context) || Build.MODEL.equals("SOL24")) {

            // Only the notification layout has signup_header_item, so it is moved down only when
            // screenType is 3.
            if (screenType == 3) {
                ImageView header = (ImageView) view.findViewById(R.id.signup_header_item);
                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header
                        .getLayoutParams();
                headerParams.topMargin = DisplayUtils.dpToPx(context, 110);
            }

            TextView message = (TextView) view.findViewById(R.id.signup_message);
            RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) message
                    .getLayoutParams();

            messageParams.topMargin = 0;

            LinearLayout.LayoutParams twitterParams = (LinearLayout.LayoutParams) twitterButton
                    .getLayoutParams();
            twitterParams.topMargin *= 2;
            LinearLayout.LayoutParams cameranParams = (LinearLayout.LayoutParams) cameranButton
                    .getLayoutParams();
            cameranParams.topMargin *= 2;
            LinearLayout.LayoutParams agreeParams = (LinearLayout.LayoutParams) text
                    .getLayoutParams();
            agreeParams.topMargin = DisplayUtils.dpToPx(context, 10);

            LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) loginButton
                    .getLayoutParams();
            loginParams.topMargin = DisplayUtils.dpToPx(context, 10);
        }
    }

    /**
     * Twitter gets a new TwitterManager kept in twitterOauth so onResume can pass it the OAuth
     * return; Facebook reuses the manager from createContentView with the current loginBehavior
     * and the public_profile permission. Any other name is ignored.
     */
    private void startSnsOauth(String name) {
        Logger.debug(TAG, "startSnsOauth %s", name);

        if (SnsConstants.twitterName.equals(name)) {
            twitterOauth = new TwitterManager(getActivity());
            twitterOauth.authorize(-1, this);
        } else if (SnsConstants.facebookName.equals(name)) {
            facebookOauth.setLoginBehavior(loginBehavior);
            facebookOauth.setRequestedPermission("public_profile");
            facebookOauth.login(-1, this);
        }
    }

    /**
     * Only steps 3 and 4 have a follow-up (4 and 5); every other step returns 0, which ends the
     * chain in proceedStep.
     */
    private int nextStep(int step) {
        int next = 0;
        switch (step) {
            case 3:
                next = 1 + 3;
                break;
            case 4:
                next = 1 + 4;
                break;
            default:
                break;
        }
        return next;
    }

    /**
     * Same guard as showSingleButtonDialog, plus a negative button whose click goes to
     * ThirdDialogClickListener with the same baseId.
     */
    private void showTwoButtonDialog(Bundle data) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        int baseId = data.getInt("dialog_id");
        String posi = data.getString("label_posi");
        String nega = data.getString("label_nega");
        String message = data.getString("message");

        dialog = new Dialog(homeActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cameran_dialog_two_button_layout);

        View header = dialog.findViewById(R.id.dialog_title);
        TextView messageView = ((TextView) dialog.findViewById(R.id.dialog_message));
        Button positive = ((Button) dialog.findViewById(R.id.dialog_positive_btn));

        header.setVisibility(View.GONE);
        messageView.setText(message);
        positive.setText(posi);

        positive.setOnClickListener(new SecondDialogClickListener(this, baseId));

        Button negative = ((Button) dialog.findViewById(R.id.dialog_negative_btn));
        negative.setText(nega);
        negative.setOnClickListener(new ThirdDialogClickListener(this, baseId));

        dialog.show();
    }

    /**
     * Twitter is logged out through a fresh manager; Facebook only when facebookOauth exists, and
     * onDestroy sets it to null.
     */
    void onSnsCancel(String name) {
        Logger.debug(TAG, "onCancel %s", name);
        if (SnsConstants.twitterName.equals(name)) {
            TwitterManager tw = new TwitterManager(getActivity());
            tw.logout();
        } else if (SnsConstants.facebookName.equals(name)) {
            if (facebookOauth != null) {
                facebookOauth.logout();
            }
        }
    }

    /**
     * IncentiveManager reports failure through onRepairError on this fragment.
     */
    final void checkSnsAccount(String userUniqueId) throws CoreException {
        IncentiveManager manager = new IncentiveManager(requireActivity());
        manager.repair(userUniqueId, this);
    }

    /**
     * A null URL is skipped; otherwise the icon loads asynchronously with no callback.
     */
    private void downloadIcon(String iconUrl) throws CoreException {
        if (iconUrl != null) {
            Activity activity = requireActivity();
            IconManager.loadIconAsync(activity, iconUrl, null);
        }
    }

    /**
     * Gets the main layout from the parent SnsHomeActivity only once. If requireParentActivity
     * throws, it returns without a listener; otherwise the current height is set as the maximum
     * and a new SignupSoftKeyListener replaces the old one.
     */
    final void setupSoftKeyLayout() {
        if (softKeyLayout == null) {
            try {
                SnsHomeActivity activity = (SnsHomeActivity) requireParentActivity();
                softKeyLayout = activity.getMainLayout();
            } catch (CoreException e) {
                return;
            }
        }
        softKeyLayout.setMaxHeight(softKeyLayout.getHeight());
        softKeyLayout.setListener(new SignupSoftKeyListener(this));
    }

    /**
     * Facebookログインを開始する
     */
    final void onFacebookClick() {
        Logger.debug("facebookLogin");
        // With the Facebook app installed, dialog 35 asks whether to use it; without the app,
        // OAuth starts right away with the current loginBehavior.
        if (FacebookManager.isFacebookInstalled(homeActivity.getApplicationContext())) {
            showDialogById(35);
        } else {
            startSnsOauth(SnsConstants.facebookName);
        }
    }

    /**
     * Twitterのoauth開始
     */
    private void startTwitterOauth() {
        // ProgressResultHandler receives the result of the token check and holds this fragment.
        TwitterManager task = new TwitterManager(getActivity());
        task.checkToken(new ProgressResultHandler(this));
    }

    /**
     * Builds and sends the signup request. With snsType set to the in-app signup tag, as it is
     * when onClick calls this, both the Facebook and the Twitter credentials are included whenever
     * their stores hold them.
     */
    final void submitSignup() throws CoreException {
        final String snsPhoneNo;
        UserInfoManager userInfo = UserInfoManager.getInstance(homeActivity);

        ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();
        request.uuid = userInfo.getOrCreateUuid();
        request.locale = Locale.getDefault().toString();
        request.deviceToken = GcmRegistrationHelper.getRegistrationId(homeActivity);
        request.os = DeviceUtil.getOsVersionString();

        SessionStore facebookStore = SessionStore.getInstance(homeActivity);
        UserStore twitterStore = UserStore.getInstance(homeActivity);

        // 選択されていない側のSNSの認証情報は送らない
        if (!twitterTag.equals(snsType) && facebookStore.isValid()) {
            request.facebookId = facebookStore.getCookie();
            request.facebookName = facebookStore.getRefresh();
            request.facebookToken = facebookStore.getSession();
        }

        if (!facebookTag.equals(snsType) && twitterStore.hasCredentials()) {
            String tid = twitterStore.getUserId();
            if (!TextUtils.isEmpty(tid)) {
                request.twitterId = String.valueOf(tid);
                request.twitterName = twitterStore.getEmail();
                request.twitterScreenName = twitterStore.getName();
                request.twitterToken = twitterStore.getToken();
                request.twitterTokenSecret = twitterStore.getSecret();
            }
        }

        // The phone number is sent only as a SHA-256 hash, and only when phone auth is recorded
        // and a self phone number is stored; the assignment in the condition runs only if the
        // first check passes.
        if (userInfo.hasSnsAuthPhoneNo()
                && !TextUtils.isEmpty(snsPhoneNo = userInfo.getSnsSelfPhoneNo())) {
            request.phoneNumber = ContactUtil.toSha256(snsPhoneNo);
        }

        request.cameranId = null;
        request.cameranPassword = null;

        // For an SNS-typed signup, a blank nickname and the icon URL come from that SNS's stored
        // name and image value.
        if (facebookTag.equals(snsType)) {
            if (StringUtils.isBlank(this.nickname)) {
                this.nickname = facebookStore.getRefresh();
            }
            if (facebookStore.isValid()
                    && !TextUtils.isEmpty(facebookStore.getSessionId())) {
                profileImageUrl = facebookStore.getSessionId();
            }
        } else if (twitterTag.equals(snsType)) {
            if (StringUtils.isBlank(this.nickname)) {
                this.nickname = twitterStore.getName();
            }
            if (twitterStore.hasCredentials()
                    && !TextUtils.isEmpty(twitterStore.getPhone())) {
                profileImageUrl = twitterStore.getPhone();
            }
        }

        // 15 is the same limit that onClick checks, in code points, before the in-app signup;
        // names taken from an SNS store have not been through that check.
        request.displayName = CodePointUtil.safeSubstring(this.nickname, 0, 15);
        request.iconFile = profileImageUrl;

        // アイコンの一時ファイル
        iconTempFile = new File(StorageUtil.externalPath(".icon"));

        // SnsSignupRequestTask gets this fragment and sends its result to signupCallback.
        signupTask = new SnsSignupRequestTask(this, homeActivity, signupCallback);
        signupTask.setTokenRequired(false);
        signupTask.start(request);
    }

    /**
     * Runs the current signup step. Step 0 finishes the flow; a step that hasActionForCode rejects
     * is skipped through advanceStep; otherwise incentive info is requested and
     * IncentiveResultHandler receives it. For example, step 3 with 3, 4 and 5 all rejected goes 3
     * to 4 to 5 to 0 and then to the welcome screen.
     */
    final void proceedStep() {
        // Progress and popup are dismissed before navigating, and signupTask is cleared.
        if (signupStep == defaultStep) {
            dismissProgress();
            dismissPopup();
            navigateToWelcome();
            signupTask = null;
            return;
        }

        if (!hasActionForCode(signupStep)) {
            advanceStep();
            return;
        }

        IncentiveManager manager = new IncentiveManager(homeActivity);
        manager.requestIncentiveInfo(authToken, signupStep, new IncentiveResultHandler(this));
    }

    /**
     * Sets firstResume, takes homeActivity from the host's parent, and creates facebookOauth and
     * uiLifecycleHelper before any resume uses them. A NotificationFragmentActivity host gets the
     * notification layout and screenType 3; any other host gets the home layout and screenType 0.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) throws CoreException {
        Logger.debug("onCreateViewExec");
        firstResume = true;

        homeActivity = (SnsHomeActivity) requireActivity().getParent();
        facebookOauth = new FacebookManager(homeActivity);
        uiLifecycleHelper = new UiLifecycleHelper(homeActivity, facebookOauth.getStatusCallback());
        uiLifecycleHelper.onCreate(savedInstanceState);

        Activity parent = requireActivity();
        View view;
        if (parent instanceof NotificationFragmentActivity) {
            screenType = 3;
            view = inflater.inflate(R.layout.sns_signup_notification_layout, container, false);
            initViews(view);

            ApiResponseApplicationJsonDto response = AlertManager.getCachedResponse(getAppContext());
            // The flipper is shown and filled only when the cached application response has at
            // least one banner entry; it starts on its own and flips every 5000 ms.
            if (response != null && response.romNoticeCelebrities != null
                    && response.romNoticeCelebrities.size() > 0) {

                ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
                flipper.setInAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.view_flipper_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.view_flipper_left_out));
                flipper.setAutoStart(true);
                flipper.setFlipInterval(5000);
                flipper.setVisibility(View.VISIBLE);

                for (ApiResponseApplicationJsonDto.ApiResponseApplicationJsonNotificationBannerItemDto item : response.romNoticeCelebrities) {
                    View child = createBannerItemView(inflater, container, item);
                    flipper.addView(child);
                }
            }
        } else {
            screenType = 0;
            view = inflater.inflate(R.layout.sns_signup_home_layout, container, false);
            initViews(view);
        }
        return view;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view) {
    }

    /**
     * Called after OAuth succeeds: shows the progress and sends the matching social login; if that
     * throws, the progress is hidden and the error logged.
     */
    @Override
    public void onSuccess(String name) {
        Logger.debug(TAG, "onAuthSuccess %s", name);
        if (SnsConstants.twitterName.equals(name)) {
            try {
                showProgress();
                loginWithTwitter();
            } catch (CoreException e) {
                dismissProgress();
                Logger.error(e);
            }
        } else if (SnsConstants.facebookName.equals(name)) {
            try {
                showProgress();
                loginWithFacebook();
            } catch (CoreException e) {
                dismissProgress();
                Logger.error(e);
            }
        }
    }

    public void dismissPopup() {
        Logger.debug(TAG, "dismiss");
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onCancel() {
        Logger.debug("onCancel");
        // onSnsCancel matches snsType against the SNS names in SnsConstants.
        onSnsCancel(snsType);
    }

    /**
     * Logs the error, logs out through onSnsCancel and shows error dialog 100 for Twitter or 200
     * for Facebook.
     */
    @Override
    public void onError(String message) {
        Logger.error(TAG, "onAuthError:" + message);
        onSnsCancel(snsType);
        if (SnsConstants.twitterName.equals(snsType)) {
            showDialogById(100);
        } else if (SnsConstants.facebookName.equals(snsType)) {
            showDialogById(200);
        }
    }

    /**
     * Code 20 only hides the progress. Code 35 means the user declined the Facebook app, so login
     * runs with SUPPRESS_SSO.
     */
    public void onDialogNegativeClick(int code) {
        switch (code) {
            case 20:
                dismissProgress();
                Logger.debug("dismissProgress");
                break;
            case 35:
                loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
                startSnsOauth(SnsConstants.facebookName);
                break;
        }
    }

    /**
     * Code 20 restarts the Facebook click flow; code 35 uses the Facebook app with
     * SSO_WITH_FALLBACK.
     */
    public void onDialogPositiveClick(int code) {
        Logger.debug("onDialogPositiveClick");
        switch (code) {
            case 20:
                onFacebookClick();
                break;
            case 35:
                loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
                startSnsOauth(SnsConstants.facebookName);
                break;
        }
    }

    /**
     * Hides the progress and lets a timeline or notification host handle its pending share; any
     * other host does nothing more.
     */
    @Override
    public void onFacebookOAuthSuccess() {
        dismissProgress();
        try {
            if (requireActivity() instanceof TimeLineFragmentActivity) {
                ((TimeLineFragmentActivity) requireActivity()).handlePendingShare();
            } else if (requireActivity() instanceof NotificationFragmentActivity) {
                ((NotificationFragmentActivity) requireActivity()).handlePendingShare();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * Hides the progress; the debug message appears only when FeatureFlags reports test mode.
     */
    @Override
    public void onRepairError() {
        dismissProgress();
        if(FeatureFlags.isTestMode()){
            LayoutUtil.setContentLayoutByName(getActivity(), "[debug]インセンティブの取得に失敗しました");
        }
    }

    /**
     * Decides whether proceedStep requests incentive info for a step. Codes 1 and 9 share the
     * first like-or-comment check, code 3 is true whenever a unique id is stored, and codes
     * outside 1 to 9 return false, so those steps are skipped.
     */
    @Override
    protected boolean hasActionForCode(int code) {
        boolean isFirst = false;
        switch (code) {
            case 1:
            case 9:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstLikeOrComment();
                break;
            case 2:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstPostCameran();
                break;
            case 3:
                isFirst = UserInfoManager.getInstance(homeActivity).getUniqueId() != null;
                break;
            case 4:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstFacebookCoordination();
                break;
            case 5:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstTwitterCoordination();
                break;
            case 6:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstContactCoordination();
                break;
            case 7:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstInviteFriend();
                break;
            case 8:
                isFirst = UserInfoManager.getInstance(homeActivity).isFirstFollow();
                break;
        }
        return isFirst;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d data=%s", requestCode,
                resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // A welcome-screen result with resultCode 102 restarts Twitter OAuth, with the progress
        // shown first.
        if (SnsWelcomeActivity.isWelcomeResult(requestCode) && resultCode == 102) {
            showProgress();
            startTwitterOauth();
        }

    }

    /**
     * Hides the keyboard before any checks, so it closes even when the click is then ignored
     * because a request is running or the network is down.
     */
    @Override
    public void onClick(View view) {
        Logger.debug(TAG, "onClick tag=%s", view.getTag());

        // キーボードを隠す
        hideKeyboard();

        if (inProgress) {
            return;
        }
        // ネットワークのチェック
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.msg_network_unconected);
            return;
        }

        // The typed nickname is captured before dispatch, so the blank check, length check and
        // submitSignup all see the same value.
        nickname = nicknameEditText.getText().toString();
        attentionView.setVisibility(View.GONE);
        snsType = (String) view.getTag();

        // Switching on the tag fields works because final String fields with constant initializers
        // are compile-time constants.
        switch (snsType) {
            case facebookTag:
                Logger.debug("showProgress");

                if (screenType == 0) {
                    EventTracker.trackEventWithOptions(getActivity(), 160030, null);
                } else if (screenType == 3) {
                    EventTracker.trackEventWithOptions(getActivity(), 180030, null);
                }

                showProgress();
                // Token validity is checked first; ProgressToggleHandler receives the result.
                facebookOauth.checkTokenValid(new ProgressToggleHandler(this));

                break;
            case twitterTag:
                Logger.debug(TAG, "snsOauth");
                Logger.debug("showProgress");

                if (screenType == 0) {
                    EventTracker.trackEventWithOptions(getActivity(), 160040, null);
                } else if (screenType == 3) {
                    EventTracker.trackEventWithOptions(getActivity(), 180040, null);
                }

                showProgress();
                startTwitterOauth();
                break;
            case cameranTag:
                // ニックネームのチェック
                if (StringUtils.isBlank(nickname)) {
                    attentionView.setVisibility(View.VISIBLE);
                    if (nicknameEditText != null) {
                        nicknameEditText.requestFocus();
                        if (homeActivity != null) {
                            InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(nicknameEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                    return;
                }
                // Length is counted in code points, so a name of 14 letters and one emoji is 16
                // chars but 15 code points and passes.
                int currentNickLength = nickname.codePointCount(0, nickname.length());
                if (currentNickLength > 15) {
                    LayoutUtil.setContentLayoutByName(homeActivity, homeActivity.getString(R.string.msg_sns_account_nickname_invalid, 15));
                    return;
                }
                try {
                    if (inProgress) {
                        Logger.debug(TAG, "連打対応");
                        return;
                    }

                    // The flag is set before any work starts, so further taps return early until
                    // it is reset.
                    inProgress = true;
                    Logger.debug("showProgress");
                    showProgress();

                    if (screenType == 0) {
                        EventTracker.trackEventWithOptions(getActivity(), 160050, null);
                    } else if (screenType == 3) {
                        EventTracker.trackEventWithOptions(getActivity(), 180050, null);
                    }

                    submitSignup();
                    return;

                } catch (CoreException e) {
                    // The flag and progress are reset on failure so the user can tap again.
                    inProgress = false;
                    dismissProgress();
                    Logger.debug("dismissProgress");
                    Logger.error(e);
                    return;
                }
            case loginTag:
                try {
                    if (screenType == 0) {
                        EventTracker.trackEventWithOptions(getActivity(), 160020, null);
                    } else if (screenType == 3) {
                        EventTracker.trackEventWithOptions(getActivity(), 180020, null);
                    }
                    // Login and agreement both dismiss the popup before opening their activity; a
                    // CoreException is only logged.
                    dismissPopup();
                    SnsWelcomeActivity.startWelcome(getActivity(), "8", null);
                } catch (CoreException e) {
                    Logger.error(e);
                }
                return;
            case agreeTag:
                try {
                    dismissPopup();
                    EventTracker.trackEventWithOptions(getActivity(), 6540, null);
                    AgreementActivity.start(getActivity());
                } catch (CoreException e) {
                    Logger.error(e);
                }
                return;
        }
    }

    /**
     * Nulls these references; handleActivateResponse checks homeActivity for null before it does
     * any work that needs it.
     */
    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");

        homeActivity = null;
        facebookOauth = null;
        uiLifecycleHelper = null;

        super.onDestroy();
    }

    /**
     * Removes the pending hideRunnable post and detaches the soft-key listener before marking the
     * fragment paused.
     */
    @Override
    public void onPause() {
        Logger.debug("onPause");
        uiLifecycleHelper.onPause();
        handler.removeCallbacks(hideRunnable);
        if (softKeyLayout != null) {
            softKeyLayout.setListener(null);
        }
        resumed = false;
        super.onPause();
    }

    /**
     * When twitterOauth uses this resume as an OAuth return, the button refresh and login check
     * are skipped. An already logged-in user gets showErrorAndClose and an early return. Otherwise
     * the first resume, if tabs are not switching, posts FocusInputRunnable after 200 ms, and
     * later resumes post RefreshRunnable.
     */
    @Override
    public void onResume() {
        Logger.debug("onResume");
        super.onResume();
        showTabBar();
        uiLifecycleHelper.onResume();
        resumed = true;

        if (twitterOauth == null || !twitterOauth.onResumeOAuthCallback()) {
            updateSnsButtons(homeActivity);

            try {
                if (UserInfoManager.getInstance(requireActivity()).isLoggedIn()) {
                    showErrorAndClose();
                    return;
                }

                if (screenType == 0) {
                    EventTracker.trackEventWithOptions(getActivity(), 160010, null);
                } else if (screenType == 3) {
                    EventTracker.trackEventWithOptions(getActivity(), 180010, null);
                }
            } catch (CoreException e) {
                Logger.error(e);
            }
        }

        replaceFragment(this);

        if (firstResume && !homeActivity.isSwitchingTabs()) {
            handler.postDelayed(new FocusInputRunnable(this), 200);
            firstResume = false;
        } else {
            handler.postDelayed(new RefreshRunnable(this), 200);
        }
    }
}
