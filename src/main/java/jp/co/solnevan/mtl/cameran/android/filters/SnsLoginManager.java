/*
 * Coordinates SNS login, photo upload and sharing for one activity. login2 checks the cameran
 * token in loginState and the stored Twitter or Facebook credentials. From these it either does
 * nothing, starts OAuth with the SNS, or first logs in to cameran through LogInTask, whose result
 * CameranLoginCallback passes to the SnsCallback set with setListener. uploadPhoto keeps one
 * SharePhotoTask per service, and shareSnsPhoto takes an upload response and starts an
 * SnsShareTask with the message and title uploadPhoto stored. The callbacks and listeners are
 * built once per manager with a reference back to it, and destroy cancels and clears each task
 * field that is set.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInFacebookDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInTwitterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.LogInTask;
import jp.co.solnevan.mtl.cameran.android.task.share.SnsShareTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

import calvizo.core.exception.CoreException;

/**
 * SNSログイン管理クラス.
 */
public class SnsLoginManager{

    /**
     * CameranLoginCallback logs under this tag as well, which is why it is package-visible.
     */
    static final String TAG = SnsLoginManager.class.getSimpleName();

    /** サインアップ用コールバック. */
    SnsCallback callback;

    /** Activity. */
    Activity activity;

    /** タスク. */
    private LogInTask logInTask;

    /** カメラン・ログイン用タイミングCallback. */
    protected Callback<ApiResponseLoginDto> cameranLoginCallback = new CameranLoginCallback(this);

    /** twitterでOAuth認証用リスナー. */
    protected FacebookLoginListener twitterOauthListener = new TwitterOAuthListener(this);

    /** twitterログイン用Callback. */
    protected Callback<ApiResponseDto> twitterLoginCallback = new TwitterLoginCallback(this);

    /** twitterへ写真アップロード用Callback. */
    protected Callback<ApiResponseSharePhotoDto> twitterPhotoCallback = new TwitterSharePhotoCallback(this);

    /** twitterへシェア用Callback. */
    protected Callback<SnsResponseShareDto> twitterShareCallback = new TwitterShareCallback(this);

    /** twitterへ写真アップロード用Task. */
    private SharePhotoTask twitterUploadTask;

    /** twitterへシェア用Task. */
    private SnsShareTask twitterShareTask;

    /** FacebookでOAuth認証用リスナー. */
    protected FacebookLoginListener facebookOauthListener = new FacebookOAuthListener(this);

    /** Facebookログイン用Callback. */
    protected Callback<ApiResponseDto> facebookLoginCallback = new FacebookLoginCallback(this);
    /** Facebookへ写真アップロード用Callback. */
    protected Callback<ApiResponseSharePhotoDto> facebookPhotoCallback = new FacebookSharePhotoCallback(this);
    /** Facebookへシェア用Callback. */
    protected Callback<SnsResponseShareDto> facebookShareCallback = new FacebookShareCallback(this);
    private SnsShareTask cameranLoginTask;
    /** Facebookへ写真アップロード用Task. */
    private SharePhotoTask facebookUploadTask;
    /** Facebookへシェア用Task. */
    private SnsShareTask facebookShareTask;
    /** シェアタイトル. */
    String shareTitle;
    /** Twitterセッション. */
    public TwitterManager sessionManager;
    /** Facebookセッション. */
    private FacebookManager facebookSession;
    /** mixi (SnsShareActivity). */
    private MixiShareManager mixiManager;
    /** メッセージ. */
    String message;


    /** Twitter用タスク. */
    private ApiBaseTask<ApiRequestLogInTwitterDto, ApiResponseDto> twitterLoginTask;

    /** Facebook用タスク. */
    private ApiBaseTask<ApiRequestLogInFacebookDto, ApiResponseDto> facebookLoginTask;

    /** Facebookログインビヘビア. */
    private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    /**
     * アクセストークン保存用.
     */
    TokenStore loginState;

    /**
     * コンストラクタ.
     * @param activity activity
     */
    public SnsLoginManager(final Activity activity) {
        // The Twitter and Facebook managers are built here, so logout, getStatusCallback and
        // getFacebookManager work before any login; the mixi manager is left to getMixiManager.
        this.activity = activity;
        this.sessionManager = new TwitterManager(activity);
        this.facebookSession = new FacebookManager(activity);
        // loginState is where CameranLoginCallback writes the cameran token and what login2 and
        // ensureCameranLogin read with hasToken.
        this.loginState = TokenStore.getInstance(activity);
    }

    /**
     * SNSアップロード.
     * @param snsName SNS固有の名前
     **/
    final void uploadPhoto(String snsName, String message, String filter) {
        // message and shareTitle are kept on the manager for shareSnsPhoto to use later; a second
        // upload before the share overwrites them.
        this.message = message;
        this.shareTitle = filter;
        // The Twitter name starts the task kept in twitterUploadTask; the Facebook name starts
        // the one kept in facebookUploadTask. destroy cancels both.
        if (SnsConstants.twitterName.equals(snsName)) {
            this.twitterUploadTask = new SharePhotoTask(this, this.activity, this.twitterPhotoCallback);
            this.twitterUploadTask.sharePhotoWithToken(SnsConstants.extraKey);
        } else if (SnsConstants.facebookName.equals(snsName)) {
            this.facebookUploadTask = new SharePhotoTask(this, this.activity, this.facebookPhotoCallback);
            this.facebookUploadTask.sharePhotoWithToken(SnsConstants.extraSecret);
        } else {
            // An unknown snsName only logs a warning and creates no task, though the stored
            // message and title have already been replaced.
            Logger.warn(TAG, "apiRequestPostFile unknown snsName:%s", snsName);
        }
    }

    /**
     * SNSシェア.
     * @param snsName SNS固有の名前
     * @param dto ApiResponseSharePhotoDto
     */
    void shareSnsPhoto(String snsName, ApiResponseSharePhotoDto dto) {
        // A fresh request is built per call; for an unknown snsName it is dropped after the
        // warning.
        SnsRequestShareDto sharedto = new SnsRequestShareDto();
        if (SnsConstants.twitterName.equals(snsName)) {
            // Twitter gets only the uploaded URL and the message, posted through the
            // TwitterManager session.
            sharedto.url = dto.url;
            sharedto.message = this.message;
            this.twitterShareTask = new SnsShareTask(this.sessionManager, this.twitterShareCallback, this.shareTitle);
            // The task is kept so destroy can cancel it; a second share replaces the reference
            // without cancelling the first task.
            this.twitterShareTask.execute(sharedto);
        } else if (SnsConstants.facebookName.equals(snsName)) {
            sharedto.url = dto.url;
            // Facebook also gets the image URL and the session string from SessionStore, and posts
            // through the FacebookManager.
            sharedto.imageUrl = dto.imageUrl;
            sharedto.facebookToken = SessionStore.getInstance(activity).getSession();
            sharedto.message = this.message;
            this.facebookShareTask = new SnsShareTask(this.facebookSession, this.facebookShareCallback, this.shareTitle);
            this.facebookShareTask.execute(sharedto);
        } else {
            Logger.warn(TAG, "apiRequestSnsShare unknown snsName:%s", snsName);
        }
    }

    /**
     * OAuth認証処理.
     * @param snsName SNS固有の名前
     */
    private void startSnsOauth2(final String snsName) {
        if (SnsConstants.twitterName.equals(snsName)) {
            // Twitter authorization starts only while the activity is not finishing; otherwise the
            // error is logged and no result reaches the listener.
            if (!this.activity.isFinishing()) {
                Logger.verbose(TAG,"startSnsOauth() 001");
                this.sessionManager.authorize(-1, this.twitterOauthListener);
            } else {
                Logger.error(TAG,"activity is finising!!!");
            }
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // Facebook login uses the behavior from setLoginBehavior, which is SUPPRESS_SSO unless
            // changed, and asks only for public_profile; no finishing check is made on this
            // branch.
            this.facebookSession.setLoginBehavior(this.getLoginBehavior());
            this.facebookSession.setRequestedPermission("public_profile");
            this.facebookSession.login(-1, this.facebookOauthListener);
        } else {
            Logger.warn(TAG, "startSnsOauth unknown snsName:%s", snsName);
        }
    }

    /**
     * SnsTokenのキャッシュがあるか否か.
     * @param snsName SNS固有の名前
     * @return キャッシュがあるか否か
     * @throws CoreException e
     */
    private boolean hasSnsToken(final String snsName) throws CoreException {
        final boolean result;
        // For Twitter, stored credentials in UserStore count as a token; an unknown snsName gives
        // false after a warning.
        if (SnsConstants.twitterName.equals(snsName)) {
            result = UserStore.getInstance(activity).hasCredentials();
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // For Facebook, true means a valid stored token.
            result = SessionStore.getInstance(activity).isValid();
        } else {
            Logger.warn(TAG, "isNotEmptySnsToken unknown snsName:%s", snsName);
            result = false;
        }
        return result;
    }


    /**
     * cameranへログイン.
     * @throws CoreException e
     */
    private void cameranLogin() throws CoreException {
        // Each call replaces logInTask without cancelling the previous task; only destroy cancels
        // it.
        logInTask = new LogInTask(activity, this.cameranLoginCallback);
        // The request carries the device UUID from UserInfoManager, created if missing, and the
        // default locale string, such as "ja_JP".
        logInTask.logIn(UserInfoManager.getInstance(activity).getOrCreateUuid(), Locale.getDefault().toString());
    }

    /**
     * FacebookSDKで使用.
     * @return Session.StatusCallback
     */
    public Session.StatusCallback getStatusCallback() {
        // Delegates to the FacebookManager built in the constructor.
        return this.facebookSession.getStatusCallback();
    }

    /**
     * FacebookSDKで使用.
     * @param loginBehavior SessionLoginBehavior
     */
    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
        // Takes effect the next time Facebook OAuth starts, since startSnsOauth2 reads it at that
        // moment.
        this.loginBehavior = loginBehavior;
    }

    /**
     * 指定したSNSからLogout.
     * @param snsName SNS固有の名前
     */
    public void logout(String snsName) {
        // Only the named service is logged out; the cameran token in loginState is left as it is.
        if (SnsConstants.twitterName.equals(snsName)) {
            this.sessionManager.logout();
        } else if (SnsConstants.facebookName.equals(snsName)) {
            this.facebookSession.logout();
        } else {
            Logger.warn(TAG, "logout unknown snsName:%s", snsName);
        }
    }

    /**
     * SNSログイン.
     * @param snsName SNS固有の名前
     * @param reqCameranToken cameranトークン必要フラグ
     * @throws CoreException e
     */
    public void login2(String snsName, boolean reqCameranToken) throws CoreException {
        // With reqCameranToken false, or with a cameran token present, a stored SNS token means
        // nothing happens and a missing one starts OAuth. With reqCameranToken true and no cameran
        // token, only the cameran login runs, whatever the SNS token state. For example,
        // login2(twitterName, true) with no cameran token calls cameranLogin and does not start
        // Twitter OAuth in this call.
        if ((!reqCameranToken || this.loginState.hasToken()) && hasSnsToken(snsName)) {
            // doing nothing
        } else if (!reqCameranToken || this.loginState.hasToken()) {
            Logger.verbose(TAG,"login() 002");
            this.startSnsOauth2(snsName);
        } else {
            Logger.verbose(TAG,"login() 001");
            this.cameranLogin();
        }
    }

    /**
     * リスナの登録.
     * @param callback SnsCallback
     */
    public void setListener(SnsCallback callback) {
        // Replaces any earlier listener; with null, CameranLoginCallback only logs the outcome.
        this.callback = callback;
    }

    /**
     * タスク破棄.
     */
    public void destroy() {
        // Each task is cancelled with interruption allowed and its field nulled, so a second
        // destroy finds nothing to cancel.
        Logger.debug(TAG, "destroy");
        if (this.cameranLoginTask != null) {
            this.cameranLoginTask.cancel(true);
            this.cameranLoginTask = null;
        }

        if (this.logInTask != null) {
            this.logInTask.cancel(true);
            this.logInTask = null;
        }
        if (this.twitterLoginTask != null) {
            this.twitterLoginTask.cancel(true);
            this.twitterLoginTask = null;
        }
        if (this.facebookLoginTask != null) {
            this.facebookLoginTask.cancel(true);
            this.facebookLoginTask = null;
        }
        if (this.twitterUploadTask != null) {
            this.twitterUploadTask.cancel(true);
            this.twitterUploadTask = null;
        }
        if (this.facebookUploadTask != null) {
            this.facebookUploadTask.cancel(true);
            this.facebookUploadTask = null;
        }
        if (this.twitterShareTask != null) {
            this.twitterShareTask.cancel(true);
            this.twitterShareTask = null;
        }
        if (this.facebookShareTask != null) {
            this.facebookShareTask.cancel(true);
            this.facebookShareTask = null;
        }
    }

    /**
     * ログインを行い、例外はログ出力のみ行う.
     * @param snsName SNS固有の名前
     * @param cameranLogin cameranトークン必要フラグ
     **/
    public void loginQuietly(String snsName, boolean cameranLogin) {
        try {
            // A CoreException from hasSnsToken or cameranLogin is logged and not rethrown, so the
            // caller gets no sign of failure.
            this.login2(snsName, cameranLogin);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * cameranトークンが無ければcameranへログインを行う.
     * @throws CoreException e
     **/
    public void ensureCameranLogin() throws CoreException {
        // Unlike login2, this never starts SNS OAuth; it only fetches the cameran token when
        // missing, and the result again reaches the listener through CameranLoginCallback.
        if (!this.loginState.hasToken()) {
            this.cameranLogin();
        }
    }

    /**
     * Facebookログインビヘビア.
     * @return SessionLoginBehavior
     */
    public SessionLoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    /**
     * Facebookセッション (SnsShareActivity).
     * @return FacebookManager
     */
    public FacebookManager getFacebookManager() {
        return facebookSession;
    }

    /**
     * mixi (SnsShareActivity). Made on first use.
     * @return MixiShareManager
     */
    public MixiShareManager getMixiManager() {
        if (mixiManager == null) {
            // The manager's own activity is used, not any activity passed to later calls.
            mixiManager = new MixiShareManager(activity);
        }
        return mixiManager;
    }

    /**
     * Facebookのアカウント連携を始める.
     * @param activity 結果を受けるactivity (SnsCallback)
     */
    public void startSnsAccountLink(Activity activity) {
        startSnsAccountLink(SnsConstants.facebookName, activity);
    }

    /**
     * SNSのアカウント連携を始める: SNSの認証を行い、結果をactivity (SnsCallback) へ返す.
     * @param snsName SNS固有の名前
     * @param activity 結果を受けるactivity
     */
    public void startSnsAccountLink(String snsName, Activity activity) {
        // Only an activity that implements SnsCallback replaces the listener; otherwise any
        // earlier listener keeps receiving results, and OAuth starts either way.
        if (activity instanceof SnsCallback) {
            setListener((SnsCallback) activity);
        }
        startSnsOauth2(snsName);
    }
}
