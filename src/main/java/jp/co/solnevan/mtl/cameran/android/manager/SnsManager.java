/*
 * Drives the Cameran signup and the Twitter or Facebook login-and-post sequence on behalf of one
 * Activity. A share call checks for a stored Cameran token and an SNS token. Depending on which
 * exist, it starts a Cameran signup, opens the SNS OAuth screen, or goes straight to the server
 * login request. Each stage runs as an asynchronous task or authorize call whose callback starts
 * the next one: auth, server login, photo upload, then the SNS post. Every outcome is reported to
 * the registered SnsCallback. The message and photo path fields are shared state read by later
 * stages, so they and the callback must be set before share is called.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInFacebookDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInTwitterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager.AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSignupTask;
import jp.co.solnevan.mtl.cameran.android.task.sns.SnsRequestShareTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * SNS再ログインマネージャ
 *
 */
public class SnsManager {

    static final String TAG = SnsManager.class.getSimpleName();

    /**
     * Host activity, handed to every task, wrapper and info manager lookup; before the Twitter
     * auth screen opens, it is checked for isFinishing.
     */
    Activity mActivity;

    // Cameranサインアップ用タスク
    private ApiRequestSignupTask loginCameranTask;
    // Facebookログインタスク
    private ApiRequestCommonTask<ApiRequestLogInFacebookDto, ApiResponseDto> loginFbTask;
    // twitterログインタスク
    private ApiRequestCommonTask<ApiRequestLogInTwitterDto, ApiResponseDto> loginTwTask;

    // FacebookログインBehavior
    private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    // 情報管理
    CameranInfoManager mInfoManager;
    // SNS投稿用タスク
    private SnsRequestShareTask snsTask;
    // Facebook投稿用タスク
    private SnsRequestShareTask shareFbTask;
    // Twitter投稿用タスク
    private SnsRequestShareTask shareTwTask;
    // Twitter写真POST用タスク
    private ae sharePhotoTwTask;
    // Facebook写真POST用タスク
    private ae sharePhotoFbTask;

    // ラッパー
    public TwitterManager mTwitter;
    /**
     * Facebook wrapper, kept private; outside code reaches it only through getFbStatusCallback and
     * the login behavior applied before each authorize.
     */
    private FacebookManager mFacebook;
    /**
     * Receives every stage result. It stays null until setCallback, and every callback below calls
     * it without a null check, so a stage finishing before setCallback throws
     * NullPointerException.
     */
    SnsCallback snsCallback;

    // ファイル名
    String photoFilepath;
    // メッセージ
    String message;

    /**
     * Both wrappers are built on the same activity, and the Cameran info manager is fetched once
     * here, so share, login, signup and the login requests all read the Cameran token through this
     * one reference.
     */
    public SnsManager(Activity activity) {
        mActivity = activity;

        mTwitter = new TwitterManager(mActivity);
        mFacebook = new FacebookManager(mActivity);
        mInfoManager = CameranInfoManager.getInstance(mActivity);

    }

    /**
     * CameranSignupコールバック
     */
    protected AsyncTaskCallback<ApiResponseLoginDto> cameranLoginCallback = new AsyncTaskCallback<ApiResponseLoginDto>() {

        // Signup failures reach the listener with a null reason; the exception itself is not
        // passed on.
        @Override
        public void onError(Exception exception) {
            snsCallback.onCameranSignupError(null);
        }

        // A cancelled signup calls nothing on the listener, so the caller hears nothing in that
        // case.
        @Override
        public void onCompletedCancelled() {
        }

        // The returned session is saved with the current time before the listener is told, so the
        // session is already stored when the listener reacts.
        @Override
        public void onCompletedSuccess(ApiResponseLoginDto result) {
            // カメランセッション保持
            mInfoManager.saveCameranInfo(result, new Date());

            // Success only notifies the listener and does not resume a pending login or share, so
            // continuing to the SNS step needs another call to login or share.
            snsCallback.onCameranSignupSuccess();

        }

    };

    /**
     * Twitter認証用コールバック
     */
    protected AuthCallback twAuthCallback = new AuthCallback() {

        @Override
        public void onCancel() {
            snsCallback.onTwitterAuthCancel();
        }

        @Override
        public void onSuccess() {
            // The listener hears onTwitterAuthSuccess before the server login starts, so it gets
            // this event even if the server login later fails.
            snsCallback.onTwitterAuthSuccess();

            // Continues the chain by sending the Twitter profile, as now held by the Twitter info
            // manager, to the server; the result arrives in twLoginCallback.
            apiRequestSnsLogin(SnsConstants.twitterName);
        }

        @Override
        public void onFailure(String errorMessage) {
            // Unlike the task errors, an auth failure forwards the wrapper's message as the
            // reason.
            snsCallback.onTwitterAuthError(errorMessage);
        }
    };

    /**
     * Twitterログイン処理用コールバック
     */
    protected AsyncTaskCallback<ApiResponseDto> twLoginCallback = new AsyncTaskCallback<ApiResponseDto>() {

        // Cancellation of this or any later stage, as after destroy, ends the chain with no
        // listener call.
        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(ApiResponseDto data) {
            // A response with hasError set is treated like an exception. Only a clean response
            // moves on to the photo upload, which reads the current message and photoFilepath
            // fields.
            if (data.hasError()) {
                // Error
                snsCallback.onTwitterLoginError(null);
            } else {
                // OK: 投稿用写真アップロードへ
                apiRequestPostFile(SnsConstants.twitterName, message, photoFilepath);
            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onTwitterLoginError(null);
        }
    };

    /**
     * Twitter写真投稿用コールバック
     */
    protected AsyncTaskCallback<ApiResponseSharePhotoDto> twSharePhotoCallback = new AsyncTaskCallback<ApiResponseSharePhotoDto>() {

        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(ApiResponseSharePhotoDto data) {
            // On a clean upload response, the returned DTO carries the URL that apiRequestSnsShare
            // copies into the Twitter post; an error or exception stops the chain with
            // onTwitterSharePhotoError.
            if (data.hasError()) {
                // Error
                snsCallback.onTwitterSharePhotoError(null);
            } else {
                // OK
                apiRequestSnsShare(SnsConstants.twitterName, data);
            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onTwitterSharePhotoError(null);
        }
    };

    /**
     * Twitter投稿完了用コールバック
     */
    protected AsyncTaskCallback<SnsResponseShareDto> twSendCallback = new AsyncTaskCallback<SnsResponseShareDto>() {

        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(SnsResponseShareDto data) {
            // Last Twitter stage: hasError becomes onTwitterShareError; otherwise the whole chain
            // ends with onTwitterShareSuccess.
            if (data.hasError()) {
                // Error
                snsCallback.onTwitterShareError(null);
            } else {
                // OK
                snsCallback.onTwitterShareSuccess();

            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onTwitterShareError(null);
        }
    };

    /**
     * Facebook認証用コールバック
     */
    protected AuthCallback fbAuthCallback = new AuthCallback() {

        @Override
        public void onCancel() {
            // The Facebook callbacks mirror the Twitter ones stage for stage, reporting to the
            // Facebook listener methods instead.
            snsCallback.onFacebookAuthCancel();
        }

        @Override
        public void onSuccess() {

            snsCallback.onFacebookAuthSuccess();

            // Starts the Facebook server login; besides the profile, it also carries the Facebook
            // access token.
            apiRequestSnsLogin(SnsConstants.facebookName);
        }

        @Override
        public void onFailure(String errorMessage) {
            snsCallback.onFacebookAuthError(errorMessage);
        }
    };

    /**
     * Facebookログイン処理用コールバック
     */
    protected AsyncTaskCallback<ApiResponseDto> fbLoginCallback = new AsyncTaskCallback<ApiResponseDto>() {

        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(ApiResponseDto data) {
            // A response with hasError becomes onFacebookLoginError. A clean one goes on to the
            // Facebook photo upload using the current message and photo path.
            if (data.hasError()) {
                // Error
                snsCallback.onFacebookLoginError(null);
            } else {
                // OK: 投稿用写真アップロードへ
                apiRequestPostFile(SnsConstants.facebookName, message, photoFilepath);
            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onFacebookLoginError(null);
        }
    };

    /**
     * Facebook写真投稿用コールバック
     */
    protected AsyncTaskCallback<ApiResponseSharePhotoDto> fbSharePhotoCallback = new AsyncTaskCallback<ApiResponseSharePhotoDto>() {

        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(ApiResponseSharePhotoDto data) {

            // The upload response's url and imageUrl are both used by the Facebook branch of
            // apiRequestSnsShare.
            if (data.hasError()) {
                // Error
                snsCallback.onFacebookSharePhotoError(null);
            } else {
                // OK
                apiRequestSnsShare(SnsConstants.facebookName, data);
            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onFacebookSharePhotoError(null);
        }
    };

    /**
     * Facebook投稿完了用コールバック
     */
    protected AsyncTaskCallback<SnsResponseShareDto> fbSendCallback = new AsyncTaskCallback<SnsResponseShareDto>() {

        @Override
        public void onCompletedCancelled() {
        }

        @Override
        public void onCompletedSuccess(SnsResponseShareDto data) {

            // Last Facebook stage: a clean response ends the chain with onFacebookShareSuccess.
            if (data.hasError()) {
                // Error
                snsCallback.onFacebookShareError(null);
            } else {
                // OK
                snsCallback.onFacebookShareSuccess();

            }
        }

        @Override
        public void onError(Exception e) {
            snsCallback.onFacebookShareError(null);
        }
    };

    /**
     * 写真投稿リクエスト
     * @param snsName
     * @param message
     * @param photoFilepath
     */
    final void apiRequestPostFile(String snsName, String message, String photoFilepath) {

        // Chooses the upload task and callback by comparing snsName with the constants, and stores
        // the task in a field so destroy can cancel it. An unrecognised or null name only logs a
        // warning and fires no callback, so the chain stops without notifying the listener.
        if (SnsConstants.twitterName.equals(snsName)) {
            // twitter投稿用写真アップロード
            sharePhotoTwTask = new ae(this, mActivity, twSharePhotoCallback);
            sharePhotoTwTask.a(SnsConstants.facebookKey);
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // facebook投稿用写真アップロード
            sharePhotoFbTask = new ae(this, mActivity, fbSharePhotoCallback);
            sharePhotoFbTask.a(SnsConstants.facebookSecret);
        } else {
            // do nothing.
            // 処理不要のためnop
            Logger.warn(TAG, "apiRequestPostFile unknown snsName:%s", snsName);
        }
    }

    /**
     * SNSログイン処理
     * @param snsName
     */
    private void apiRequestSnsLogin(String snsName) {

        // Builds the server login request from the Cameran token plus the profile values cached by
        // the SNS info manager. These values are read at this moment, right after auth success or,
        // from share, when a valid SNS token already exists.
        if (SnsConstants.twitterName.equals(snsName)) {
            // twitter

            ApiRequestLogInTwitterDto dto = new ApiRequestLogInTwitterDto();
            TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(mActivity);
            dto.token = mInfoManager.getToken();
            dto.twitterId = twitterInfo.getId();
            dto.twName = twitterInfo.getUserName();
            dto.twScreenName = twitterInfo.getScreenName();
            dto.twImageUrl = twitterInfo.getUserImage();

            // The login task is kept in loginTwTask so destroy can cancel it, and is started
            // through executeSafety rather than execute.
            loginTwTask = new t(this, mActivity, twLoginCallback);
            loginTwTask.executeSafety(dto);

        } else if (SnsConstants.facebookName.equals(snsName)) {
            // facebook

            ApiRequestLogInFacebookDto dto = new ApiRequestLogInFacebookDto();
            FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(mActivity);
            dto.token = mInfoManager.getToken();
            dto.facebookId = facebookInfo.getId();
            // Only the Facebook request carries the SNS access token; the Twitter request sends
            // id, names and image URL.
            dto.facebookToken = facebookInfo.getToken();
            dto.fbName = facebookInfo.getScreenName();
            dto.fbImageUrl = facebookInfo.getUserImage();

            loginFbTask = new w(this, mActivity, fbLoginCallback);
            loginFbTask.executeSafety(dto);

        } else {

            // do nothing.
            Logger.warn(TAG, "apiRequestSnsLogin unknown snsName:%s", snsName);
        }

    }

    /**
     * SNS投稿処理
     * @param snsName
     * @param data 写真URL
     */
    final void apiRequestSnsShare(String snsName, ApiResponseSharePhotoDto data) {

        // A new request DTO is made per call. Both branches take the uploaded URL from the
        // response and the message field as it is now, so a message changed after share began is
        // the one posted.
        final SnsRequestShareDto requestDto = new SnsRequestShareDto();

        // twitter
        if (SnsConstants.twitterName.equals(snsName)) {

            requestDto.url = data.url;
            requestDto.message = message;

            // The photo path is also read from the field at this stage and given to the share task
            // next to the DTO.
            shareTwTask = new SnsRequestShareTask(mTwitter, twSendCallback, photoFilepath);
            shareTwTask.execute(requestDto);
        }
        // facebook
        else if (SnsConstants.facebookName.equals(snsName)) {

            requestDto.url = data.url;
            requestDto.imageUrl = data.imageUrl;
            // The Facebook post additionally needs the image URL from the upload and the access
            // token held by the Facebook info manager.
            requestDto.facebookToken = FacebookInfoManager.getInstance(mActivity).getToken();
            requestDto.message = message;

            shareFbTask = new SnsRequestShareTask(mFacebook, fbSendCallback, photoFilepath);
            shareFbTask.execute(requestDto);

        } else {

            // do nothing.
            Logger.warn(TAG, "apiRequestSnsShare unknown snsName:%s", snsName);
        }

    }

    /**
     * Cameranアカウント作成
     */
    private void cameranSignup() throws CoreException {

        // Cameranログイン
        loginCameranTask = new ApiRequestSignupTask(mActivity, cameranLoginCallback);
        // Signup sends the UUID stored by UserInfoManager and the default locale string, for
        // example ja_JP.
        loginCameranTask.execute(UserInfoManager.getInstance(mActivity).getUUID(), Locale.getDefault()
                .toString());
    }

    /**
     * SNSトークンが所持されているかチェック
     * @param snsName　twitterかfacebk
     * @return　true 存在する, false　存在しない
     */
    private boolean isNotEmptySnsToken(String snsName) {

        // Starts false, so an unrecognised name counts as having no token. share or login then
        // heads toward startSnsOauth, which only logs it.
        boolean ret = false;

        if (SnsConstants.twitterName.equals(snsName)) {
            // twitter
            ret = TwitterInfoManager.getInstance(mActivity).hasValidToken();
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // facebook
            ret = FacebookInfoManager.getInstance(mActivity).hasValidToken();
        } else {
            // do nothing.

            Logger.warn(TAG, "isNotEmptySnsToken unknown snsName:%s", snsName);
        }

        return ret;
    }

    /**
     * SNSのログイン画面を表示
     * @param snsName twitter or facebook
     */
    private void startSnsOauth(String snsName) {

        // For Twitter, if the activity is finishing, the auth screen is not opened: only an error
        // is logged and no callback fires. The Facebook branch applies the current login behavior
        // before authorizing.
        if (SnsConstants.twitterName.equals(snsName)) {
            // twitter認証画面へ遷移
            if (!mActivity.isFinishing()) {
                Logger.verbose(TAG, "startSnsOauth() 001");
                mTwitter.authorize(-1, twAuthCallback);
            } else {
                Logger.error(TAG, "activity is finising!!!");
            }
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // facebook認証画面へ遷移

            mFacebook.setLoginBehavior(getFacebookLoginBehavior());

            mFacebook.authorize(-1, fbAuthCallback);
        } else {
            // do nothing.

            Logger.warn(TAG, "startSnsOauth unknown snsName:%s", snsName);
        }

    }

    /**
     * すべて破棄
     */
    public void destroy() {

        // Cancels each task field that is set and nulls it, so calling destroy again does nothing
        // further.
        Logger.debug(TAG, "destroy");

        if (snsTask != null) {
            snsTask.cancel(true);
            snsTask = null;
        }
        if (loginCameranTask != null) {
            loginCameranTask.cancel(true);
            loginCameranTask = null;
        }
        if (loginTwTask != null) {
            loginTwTask.cancel(true);
            loginTwTask = null;
        }
        if (loginFbTask != null) {
            loginFbTask.cancel(true);
            loginFbTask = null;
        }
        if (sharePhotoTwTask != null) {
            sharePhotoTwTask.cancel(true);
            sharePhotoTwTask = null;
        }
        if (sharePhotoFbTask != null) {
            sharePhotoFbTask.cancel(true);
            sharePhotoFbTask = null;
        }
        if (shareTwTask != null) {
            shareTwTask.cancel(true);
            shareTwTask = null;
        }
        if (shareFbTask != null) {
            shareFbTask.cancel(true);
            shareFbTask = null;
        }
    }

    /**
     * ログイン
     * @param snsName
     */
    public void login(String snsName) throws CoreException {
        // Lets login run the Cameran signup first when no valid Cameran token exists.
        login(snsName, true);
    }

    /**
     * ログイン
     * @param snsName
     */
    public void login(String snsName, boolean isRetryCameran) throws CoreException {

        // Only one step runs per call. With isRetryCameran true and no Cameran token, only signup
        // starts and SNS auth waits for a later call. With false, the Cameran check is skipped and
        // OAuth opens whenever the SNS token is missing. If the SNS token is valid and signup is
        // not chosen, nothing happens.
        if (isRetryCameran && !mInfoManager.hasValidToken()) {
            // Cameran認証

            Logger.verbose(TAG, "login() 001");
            cameranSignup();
        }
        // SNSアカウント認証
        else if (!isNotEmptySnsToken(snsName)) {

            Logger.verbose(TAG, "login() 002");
            startSnsOauth(snsName);
        }
    }

    /**
     * Delegates logout to the matching wrapper; an unknown name only logs a warning.
     */
    public void logout(String snsName) {

        if (SnsConstants.twitterName.equals(snsName)) {
            // twitter
            mTwitter.logout();
        } else if (SnsConstants.facebookName.equals(snsName)) {
            // facebook
            mFacebook.logout();
        } else {
            // do nothing.

            Logger.warn(TAG, "logout unknown snsName:%s", snsName);
        }
    }

    /**
     * Call Back Setter
     * @param callback
     */
    public void setCallback(SnsCallback callback) {
        // Replaces any earlier listener; callbacks read this field when they fire, so a task
        // already running reports to the newest listener.
        snsCallback = callback;
    }

    /**
     * Read by startSnsOauth just before each Facebook authorize, so a change applies to the next
     * auth; it defaults to SUPPRESS_SSO.
     */
    public SessionLoginBehavior getFacebookLoginBehavior() {
        return mFacebookLoginBehavior;
    }

    public void setFacebookLoginBehavior(SessionLoginBehavior mFacebookLoginBehavior) {
        this.mFacebookLoginBehavior = mFacebookLoginBehavior;
    }

    /**
     * Returns the wrapper's session status callback rather than one held by this class.
     */
    public Session.StatusCallback getFbStatusCallback() {
        return mFacebook.getStatusCallback();
    }

    /**
     * FilePathを設定
     * @param photoFilepath
     */
    public void setPhotoFilepath(String photoFilepath) {
        // Not copied when share starts; the login callbacks and apiRequestSnsShare read the field
        // when they run.
        this.photoFilepath = photoFilepath;
    }

    /**
     * Message設定
     * @param message
     */
    public void setShareMessage(String message) {
        // Like the photo path, read by the later stages when they run, not captured when share is
        // called.
        this.message = message;
    }

    /**
     * SNS投稿
     */
    public void share(final String snsName) throws CoreException {

        ////////////////////////
        // Cameranログイン
        ////////////////////////
        // Cameranはログイン済み
        if (mInfoManager.hasValidToken()) {

            // SNSにログイン済みならSNS再認証なしでログイン
            if (isNotEmptySnsToken(snsName)) {

                // Both tokens are valid, so OAuth is skipped and the chain enters at the server
                // login request.
                apiRequestSnsLogin(snsName);
            }
            // SNSの認証を求める
            else {

                // The Cameran token is valid but the SNS token is not, so login passes its Cameran
                // check and opens OAuth. Auth success then continues into the server login.
                login(snsName);
            }
        }

        // Cameran未ログイン
        else {

            // No Cameran token, so login starts only the signup. The share has to be requested
            // again after onCameranSignupSuccess to reach the SNS steps.
            login(snsName);
        }
    }

    /**
     * サインアップ(ゆるサインアップ)
     */
    public void signup() throws CoreException {

        // Cameran未ログインならサインアップ
        if (!mInfoManager.hasValidToken()) {

            // Skipped while a valid Cameran token exists, so repeated calls do not start another
            // signup request.
            cameranSignup();
        }
    }

    /**
     * SNSのAPI実行に対するコールバック 
     *
     */
    public interface SnsCallback {


        //////////////////////////////////////
        // Cameran
        //////////////////////////////////////
        /**
         * CameranSignup成功
         */
        void onCameranSignupSuccess();
        /**
         * CameranSignupエラー
         * @param reason
         */
        void onCameranSignupError(String reason);
        

        //////////////////////////////////////
        // Twitter
        //////////////////////////////////////
        /**
         * Twitter認証成功
         */
        void onTwitterAuthSuccess();
        /**
         * Twitter認証失敗
         * @param reason
         */
        void onTwitterAuthError(String reason);
        /**
         * Twitter認証キャンセル
         */
        void onTwitterAuthCancel();
        /**
         * Twitterログイン用APIエラー
         * @param reason
         */
        void onTwitterLoginError(String reason);
        /**
         * Twitter投稿成功
         */
        void onTwitterShareSuccess();
        /**
         * Twitter投稿失敗
         * @param reason
         */
        void onTwitterShareError(String reason);
        /**
         * Twitter投稿可否用APIエラー
         * @param reason
         */
        void onTwitterShareOAuthError(String reason);
        /**
         * Twitter投稿用ファイルアップロード用APIエラー
         * @param reason
         */
        void onTwitterSharePhotoError(String reason);

        //////////////////////////////////////
        // Facebook
        //////////////////////////////////////
        /**
         * Facebook認証成功
         */
        void onFacebookAuthSuccess();
        /**
         * Facebook認証失敗
         * @param reason
         */
        void onFacebookAuthError(String reason);
        /**
         * Facebook認証パーミッションエラー
         * @param reason
         */
        void onFacebookAuthPermissionError(String reason);
        /**
         * Facebook認証キャンセル
         */
        void onFacebookAuthCancel();
        /**
         * Facebookログイン用APIエラー 
         * @param reason
         */
        void onFacebookLoginError(String reason);
        /**
         * Facebook投稿成功
         */
        void onFacebookShareSuccess();
        /**
         * Facebook投稿失敗
         * @param reason
         */
        void onFacebookShareError(String reason);
        /**
         * Facebook投稿可否用APIエラー
         * @param reason
         */
        void onFacebookShareOAuthError(String reason);
        /**
         * Facebook投稿用ファイルアップロード用APIエラー
         * @param reason
         */
        void onFacebookSharePhotoError(String reason);
    }

}
