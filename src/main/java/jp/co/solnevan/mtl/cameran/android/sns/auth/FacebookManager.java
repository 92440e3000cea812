/*
 * Drives Facebook login, permission requests, photo upload, feed posts and token checks through
 * the Facebook SDK's active Session. login and requestPermission attach one SessionStatusCallback,
 * which routes every state change to onSessionStateChange. That method acts only while
 * requestedPermission is set, and reports to the FacebookLoginListener set by login or
 * requestPermission. When a session opens without a stored user id, UserInfoCallback fetches the
 * profile, saves it with the token to SessionStore and reports instead. share and postFeed first
 * ensure publish_actions, asking for it and returning when it is missing; checkTokenValid
 * throttles remote checks with a timestamp kept in separate preferences.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.lang.reflect.Method;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import calvizo.core.exception.CoreException;

public class FacebookManager extends ShareHandler {

    /**
     * Also used as the log tag by the callback classes in this package.
     */
    static final String TAG = FacebookManager.class.getSimpleName();

    /**
     * One instance per manager, added to each session opened by login and to each
     * requestPermission call, so all their state changes reach onSessionStateChange.
     */
    private final Session.StatusCallback statusCallback;

    /**
     * Replaced by login and by requestPermission, possibly with null; every report from
     * onSessionStateChange and handleException goes to whatever is current.
     */
    private FacebookLoginListener listener;


    private boolean flag = true;

    /**
     * While null or empty, onSessionStateChange ignores every event. "publish_actions" makes login
     * open for publishing and makes token updates check that permission; otherwise login sets
     * "public_profile".
     */
    private String requestedPermission = null;

    /**
     * Used only by login; requestPermission always asks with SSO_WITH_FALLBACK.
     */
    private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    /**
     * Holds the token, expiry and user data that isLoggedIn, checkTokenValid and logout read or
     * clear.
     */
    private SessionStore tokenStore;

    private boolean pending = false;

    public FacebookManager(Activity activity) {
        super(activity);
        statusCallback = new SessionStatusCallback(this);
        tokenStore = SessionStore.getInstance(activity);
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so the
            // false result comes from the catch.
            ApplicationInfo fb = context.getPackageManager().getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            Logger.info(TAG, "Facebook app is installed");
            return (fb != null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "Facebook app is not installed");
            return false;
        }
    }

    private boolean isSessionOpen(Session session) {
        return (session != null && session.isOpened());
    }

    /**
     * sessionからユーザ情報のロードを行う
     * @param session
     * @param listener
     * @param callback
     * @return 再ロードが必要な場合true
     */
    private boolean fetchUserInfoIfMissing(Session session, FacebookLoginListener listener, LoginResultCallback callback) {
        // UserInfoCallback stores the user id as the cookie, so an empty cookie means the profile
        // has not been fetched yet.
        boolean isFetched = !TextUtils.isEmpty(SessionStore.getInstance(activity).getCookie());
        if (!isFetched) {
            // Once a fetch starts, UserInfoCallback reports the outcome later, so callers must not
            // report success themselves when this returns true.
            fetchUserInfo(session, listener, callback);
            return true;
        }
        return false;
    }


    private boolean handleException(Exception e) {
        // Any non-null exception returns true so the caller stops, even when no listener is set to
        // hear about it.
        if (e != null) {
            if (listener != null) {
                // Error text is the exception's simple class name, a colon, then its message.
                String devMessage = e.getClass().getSimpleName();
                if (e instanceof FacebookOperationCanceledException) {
                    listener.onCancel();
                } else if (e instanceof FacebookAuthorizationException) {
                    listener.onError(devMessage + ":" + e.getMessage());
                } else {
                    String message = e.getMessage();
                    if (message != null && message.contains("Log in attempt aborted")){
                        // AuthorizationException (a repeated login aborts the earlier one; the later one reports)
                    } else {
                        listener.onError(devMessage + ":" + message);
                    }
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Facebookのユーザ情報を取得する
     * @param session
     * @param listener
     * @param callback
     */
    private void fetchUserInfo(Session session, final FacebookLoginListener listener, final LoginResultCallback callback) {

        // With a closed or missing session, a listener takes priority; only without one is the
        // callback told false, after logging out.
        if (!isSessionOpen(session)) {
            Logger.error(TAG, "getUserInfo failed (Session closed)");
            if (listener != null) {
                listener.onError("Session closed");
            } else if (callback != null) {
                logout();
                callback.onResult(false);
            }
            return;
        }
        // Runs asynchronously; UserInfoCallback stores the profile and reports to the same
        // listener or callback.
        Request request = Request.newMeRequest(session, new UserInfoCallback(this, listener, callback, session));
        request.executeAsync();
    }

    /**
     * トークンチェックの間隔が15分以上なら、チェック実行
     *
     * @return true:実行
     */
    private boolean shouldCheckToken() {
        boolean result = true;
        long laterTimeMillis = getLastCheckTime();
        // A stored 0 means no check has been recorded, so the first call always checks.
        if (laterTimeMillis != 0) {
            long nowTimeMillis = System.currentTimeMillis();
            // The window is 900000 ms. Example: a last check 600000 ms ago gives false, and 900000
            // ms or more gives true. A clock set back makes the difference negative, which gives
            // false.
            result = ((nowTimeMillis - laterTimeMillis) >= (1000 * 60 * 15));
            Logger.debug(TAG, "shouldExecFacebookTokenCheck %d >= %d result=%s",
                    (nowTimeMillis - laterTimeMillis), (1000 * 60 * 15), result);
        }
        return result;
    }

    /** トークンチェック時刻を保持するプリファレンス名 */
    private final static String KEY_CAMERAN_PREF = "FacebookManagerPref";

    /** key:最終実行時間 */
    private final static String KEY_EXEC_TIME = "latest_exec_facebook_api_time";

    private SharedPreferences getPrefs() {
        return activity.getApplicationContext().getSharedPreferences(KEY_CAMERAN_PREF, Context.MODE_PRIVATE);
    }

    private void saveLastCheckTime() {
        // commit() writes synchronously, so a shouldCheckToken call right after sees the new time.
        getPrefs().edit().putLong(KEY_EXEC_TIME, System.currentTimeMillis()).commit();
    }

    private long getLastCheckTime() {
        return getPrefs().getLong(KEY_EXEC_TIME, 0l);
    }

    /**
     * 指定したプロフィールに対し画像をポストする<br>
     *
     * @param request
     * @param filePath
     * @return 公開権限を要求した場合はnull
     */
    @Override
    public SnsResponseShareDto share(SnsRequestShareDto request, String filePath) {
        Session session = Session.getActiveSession();
        // Status starts at 0 with no message; ShareUploadCallback fills in the result, and the
        // exception path leaves the status as it was.
        SnsResponseShareDto result = new SnsResponseShareDto(0, null);
        try {
            if (isSessionOpen(session)) {
                // Without publish_actions nothing is uploaded: a permission request starts and
                // null is returned, so the caller must share again once it is granted.
                if (!hasPermission("publish_actions")) {
                    requestedPermission = "publish_actions";
                    requestPermission("publish_actions", null);
                    return null;
                } else {
                    File file = new File(filePath).getAbsoluteFile();
                    Request uploadRequest = Request.newUploadPhotoRequest(session, file, new ShareUploadCallback(this, session, result));
                    Logger.debug(TAG, "share message=%s url=%s path=%s filePath=%s",
                            request.message, request.url, request.imageUrl, filePath);
                    uploadRequest.getParameters().putString("message", request.message);
                    // Runs the upload on the calling thread; ShareUploadCallback writes status 1,
                    // 0 or 4 into the same result object returned below.
                    uploadRequest.executeAndWait();
                }
            } else {
                Logger.error(TAG, "share:session is closed");
                // ShareUploadCallback also sets status 4 for error code 190, so a closed session
                // is reported the same way as an expired token.
                result.status = 4;
                result.message = "share:session is closed";

            }
        } catch (Exception e) {
            Logger.error(TAG, "share:exception %s", e.getMessage());
            // Only the message changes here; the status keeps 0 or whatever the callback set
            // before the exception.
            result.message = "share:" + e.getMessage();
        }
        return result;
    }

    /**
     * Facebook認証を行う
     * @param callbackCode
     * @param loginListener
     */
    public void login(int callbackCode, FacebookLoginListener loginListener) {
        Logger.debug(TAG, "authorize");
        listener = loginListener;
        // A new session is built on every call, with the SDK's preference-backed token cache, and
        // made active so hasPermission and the other methods see it.
        Session session = new Session.Builder(activity).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(activity)).build();
        session.addCallback(statusCallback);
        Session.setActiveSession(session);
        Session.OpenRequest openRequest= new Session.OpenRequest(activity);
        openRequest.setLoginBehavior(getLoginBehavior());
        openRequest.setRequestCode(64206);
        // share, postFeed, requestPermission or setRequestedPermission may have left
        // publish_actions here; in that case the session opens for publishing only.
        if ("publish_actions".equals(requestedPermission)) {
            openRequest.setPermissions("publish_actions");
            session.openForPublish(openRequest);
        } else {
            // Set so that onSessionStateChange handles the events of this read login.
            requestedPermission = "public_profile";
            openRequest.setPermissions("public_profile", "user_friends");
            session.openForRead(openRequest);
        }
    }

    /**
     * セッション状態変更によるCallBack
     * @param session
     * @param state
     * @param exception
     */
    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (!TextUtils.isEmpty(requestedPermission)) {
            Logger.debug(TAG,
                    "onSessionStateChange reqPermission=%s session=%s hasException=%s",
                    requestedPermission, session, (exception != null));
            // An exception is reported through handleException; a closed session without one ends
            // silently.
            if (handleException(exception) || session.isClosed()) {
                return;
            }
            try {
                if (state == SessionState.OPENED) {
                    boolean isFetch = fetchUserInfoIfMissing(session, listener, null);
                    // If a fetch started, UserInfoCallback reports later; otherwise the outcome
                    // depends on whether the requested permission was granted.
                    if (!isFetch) {
                        // 権限が許可されている場合success
                        if (hasPermission(requestedPermission)) {
                            // listener may be null when permission was requested without one.
                            if (listener != null) {
                                listener.onSuccess("facebook");
                            }
                        } else {
                            Logger.error(TAG, "ここってくるんだっけ？");
                        }
                    }
                } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                    // Any token update is treated as the result of a publish permission request,
                    // so publish_actions is what gets checked below.
                    requestedPermission = "publish_actions";
                    SessionStore sessionStore = SessionStore.getInstance(activity);
                    // Read from SessionStore, not from the session, so this is the token saved
                    // before this update.
                    String oldToken = getAccessToken();
                    String newToken = session.getAccessToken();
                    // An unchanged token and a still-missing permission both end in onCancel, not
                    // onError.
                    if (newToken.equals(oldToken)) {
                        // アクセストークンに変更なし
                        Logger.warn(TAG, "permission=%s token no update", requestedPermission);
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else if (!hasPermission(requestedPermission)) {
                        // 要求した権限が取得されていない
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        Logger.warn(TAG, "permission=%s token update", requestedPermission);
                        boolean isFetch = fetchUserInfoIfMissing(session, listener, null);
                        if (!isFetch) {
                            // Saved here only when no fetch started; otherwise UserInfoCallback
                            // saves the token and expiry.
                            sessionStore.setSession(session.getAccessToken());
                            sessionStore.setExpiry(session.getExpirationDate().getTime());
                            if (listener != null) {
                                listener.onSuccess("facebook");
                            }
                        }
                    }
                }
            } catch (CoreException e) {
                // A CoreException from SessionStore is only logged, and the listener gets no call.
                Logger.printStackTrace(e);
            }
        }
    }

    public void setLoginBehavior(SessionLoginBehavior behavior) {
        loginBehavior = behavior;
    }

    public SessionLoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    /**
     * Setting "publish_actions" before login makes the next login open for publishing.
     */
    public void setRequestedPermission(String permission) {
        requestedPermission = permission;
    }

    /**
     * 招待する
     * @param to
     * @param message
     * @param listener
     */
    public void showInviteDialog(String to, String message, WebDialog.OnCompleteListener listener) {
        Bundle params = new Bundle();
        // Both to and message are needed; if either is null the dialog opens with no parameters.
        if (to != null && message != null) {
            params.putString("to", to);
            params.putString("message", message);
            Logger.debug(TAG, "invite to=%s message=%s", to, message);
        }
        // Built on the parent of the stored activity, using the current active session.
        WebDialog dialog = new WebDialog.RequestsDialogBuilder(activity.getParent(), Session.getActiveSession(), params).setOnCompleteListener(listener).build();
        DialogHelper.show(dialog);
    }

    public void postFeed(String caption,String title,String description,String linkUrl,String imagePreUrl,ShareStatusListener listener){
        Session session = Session.getActiveSession();
        // Only a missing session stops the post here; for a closed one, requestPermission does
        // nothing because it requires an open session.
        if (session != null) {
            if (!hasPermission("publish_actions")) {
                requestedPermission = "publish_actions";
                // Nothing is posted on this call; the caller must call postFeed again after the
                // permission is granted.
                requestPermission("publish_actions", null);
            } else {
                Bundle postParams = new Bundle();
                postParams.putString("name", title);
                postParams.putString("description", description);
                postParams.putString("link", linkUrl);
                postParams.putString("picture", imagePreUrl);
                postParams.putString("message", caption);

                Request.Callback callback = new FeedCallback(this, listener);

                // Asynchronous POST to the user's feed; FeedCallback reports the post id or an
                // error to listener.
                Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        }

    }

    /**
     * Facebookの有効確認
     *
     * @param callback
     */
    public void checkTokenValid(LoginResultCallback callback) {
        try {
            boolean isValid = tokenStore.isValid();
            // A valid stored token triggers a remote check at most every 15 minutes; within
            // that window it is reported as logged in.
            if (isValid) {
                if (shouldCheckToken()) {
                    // Saved before the fetch, so a failed fetch also starts the 15-minute window.
                    saveLastCheckTime();
                    Session session = Session.getActiveSession();
                    // A null listener makes fetchUserInfo and UserInfoCallback answer through
                    // callback, logging out on failure.
                    fetchUserInfo(session, null, callback);
                    return;
                }
                callback.onResult(true);
                return;
            }
        } catch (CoreException e) {
            Logger.printStackTrace(e);
        }
        // Reached when no valid token is stored or reading the store failed, and reports false in
        // both cases.
        callback.onResult(false);
    }

    /**
     * アクセストークンから判断
     * @return
     */
    public boolean isLoggedIn() {
        String token = getAccessToken();
        // Local check only: it needs a stored token and an expiry, in milliseconds, later than
        // now; no network call is made.
        return token != null && getExpirationTime() > System.currentTimeMillis();
    }

    /**
     * 公開権限を獲得
     *
     * @param loginListener
     * @return すでに公開権限あるならfalseが返る
     */
    public synchronized boolean requestPermission(String permission, FacebookLoginListener loginListener) {
        Session session = Session.getActiveSession();
        Logger.debug(TAG, "requestPermissions permission=%s session=%s", permission, session);
        // Nothing happens unless the active session is open; when it is, the listener is replaced
        // even if no request follows.
        if (session != null && session.isOpened()) {
            this.listener = loginListener;
            // Only publish_actions can be requested here; any other permission, or publish_actions
            // already granted, returns false.
            if ("publish_actions".equals(permission)
                    && !hasPermission("publish_actions")) {

                requestedPermission = "publish_actions";
                Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(activity, "publish_actions");
                permissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                // The outcome reaches onSessionStateChange, whose OPENED_TOKEN_UPDATED branch
                // checks the new token and permission.
                session.addCallback(statusCallback);
                session.requestNewPublishPermissions(permissionsRequest);
                return true;
            }
        }
        return false;
    }

    /**
     * Facebookの権限を持っているか
     * @param permission
     * @return　権限があるならtrue
     */
    public boolean hasPermission(String permission) {
        Session session = Session.getActiveSession();
        // Reads the active session's permission list whether or not the session is open.
        boolean result = (session != null && session.getPermissions().contains(permission));
        Logger.debug(TAG, "hasPermission %s=%s", permission, result);
        return result;
    }

    public String getAccessToken() {
        return tokenStore.getSession();
    }

    public long getExpirationTime() {
        return tokenStore.getExpiry();
    }

    /**
     * Facebookからログアウト
     */
    public void logout() {
        Logger.debug(TAG, "logout");
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        if (activity != null) {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);
            userInfoManager.setSnsFacebookModifyAccounts(false);
        }

        // A CoreException while clearing the store is only logged, and the session has already
        // been closed by then.
        if (tokenStore != null) {
            try {
                tokenStore.clear();
            } catch (CoreException e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Facebook権限を再取得
     */
    public void refreshFacebookPermissions() {
        Session session = Session.getActiveSession();
        // 非公開メソッドをリフレクションで呼び出す
        try {
            // Any exception here, such as one from a null active session or a failed lookup, ends
            // in logout().
            Method method = session.getClass().getMethod("refreshPermissions");
            method.invoke(session);
            Logger.trace("refreshPermissions");
        } catch (Exception e) {
            // Session close
            logout();
        }

    }

    public Session.StatusCallback getStatusCallback() {
        return statusCallback;
    }

    public SessionStore getTokenStore() {
        return tokenStore;
    }

    /**
     * 投稿が認証エラー (status 4) になった: 保存したセッションを破棄する (SnsShareActivity).
     */
    public void handleOAuthError() {
        try {
            // Clears only SessionStore; the SDK session is not closed here.
            getTokenStore().clear();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * 投稿が失敗した (SnsShareActivity).
     */
    public void handlePostError() {
        Logger.warn(TAG, "share failed");
    }
}
