/*
 * Handles the profile response for a fetch started by FacebookManager.fetchUserInfo. On success it
 * saves the user's id, name, a profile picture address, the access token and its expiry into
 * SessionStore and reports true. On an expired token or any other failure it reports an error
 * instead. A listener always takes priority over callback, and the callback path logs out before
 * reporting false.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import calvizo.core.exception.CoreException;

class UserInfoCallback implements Request.GraphUserCallback {
    final FacebookManager manager;
    final FacebookLoginListener listener;
    final Session session;
    final LoginResultCallback callback;

    /**
     * ユーザ情報をコールバックするコンストラクタ
     * @param manager
     * @param listener
     * @param callback
     * @param session
     */
    UserInfoCallback(FacebookManager manager, FacebookLoginListener listener,
            LoginResultCallback callback, Session session) {
        this.manager = manager;
        this.listener = listener;
        this.callback = callback;
        this.session = session;
    }

    /**
     * ユーザー情報をコールバックします。<br>
     *
     * @param user
     * @param response
     */
    @Override
    public void onCompleted(GraphUser user, Response response) {
        // Set only after every store call has finished, so a CoreException midway leaves it false
        // and leads to the failure path below.
        boolean success = false;
        try {
            if (response != null) {
                Logger.debug(FacebookManager.TAG, "getUserInfo response %s", response);
                // Error code 190 is handled here and returns at once, without reaching the failure
                // path below.
                if (response.getError() != null && response.getError().getErrorCode() == 190) {
                    // トークンが切れたケース
                    if (listener != null) {
                        listener.onError("onCompleted error:" + response.getError());
                        return;
                    } else if (callback != null) {
                        manager.logout();
                        callback.onResult(false);
                    }
                    return;
                } else {
                    Request request = response.getRequest();
                    // The response must come from the session this callback was made for and carry
                    // a user; anything else falls through to the failure path.
                    if (request != null && request.getSession() == session && user != null) {
                        Logger.debug(FacebookManager.TAG,
                                "getUserInfo success id=%s name=%s expireDate=%s",
                                user.getId(), user.getName(),
                                session.getExpirationDate());
                        SessionStore sessionStore = SessionStore.getInstance(manager.activity);
                        // The id saved as cookie is what fetchUserInfoIfMissing checks, so later
                        // session openings skip the fetch.
                        sessionStore.setCookie(user.getId());
                        sessionStore.setRefresh(user.getName());
                        // A 200 by 200 picture address built from the user id, stored as the
                        // session id.
                        String profileImageUrl = String.format(
                                "https://graph.facebook.com/%s/picture?width=200&height=200",
                                user.getId());
                        sessionStore.setSessionId(profileImageUrl);
                        // Token and expiry come from the session this request used.
                        sessionStore.setSession(session.getAccessToken());
                        sessionStore.setExpiry(session.getExpirationDate().getTime());
                        success = true;
                        if (listener != null) {
                            listener.onSuccess("facebook");
                        } else if (callback != null) {
                            callback.onResult(true);
                        }
                        return;
                    }
                }
            }
        } catch (CoreException e) {
            Logger.printStackTrace(e);
        }
        // Reached for a null response, a response whose session or user does not match, or a
        // CoreException while storing; values written before the exception stay stored.
        if (!success) {
            Logger.error(FacebookManager.TAG, "onCompletedUserInfo failed");
            if (listener != null) {
                listener.onError("onCompleted error:" + response.getError());
            } else if (callback != null) {
                manager.logout();
                callback.onResult(false);
            }
        }
    }
}
