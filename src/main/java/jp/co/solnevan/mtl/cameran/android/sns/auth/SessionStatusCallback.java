/*
 * Forwards each Facebook session state change, with its exception, to
 * FacebookManager.onSessionStateChange, which holds all the handling.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Sessionのstatusが変更になったらコールバックを受け取る
 *
 */
class SessionStatusCallback implements Session.StatusCallback {
    final FacebookManager manager;

    /**
     * コンストラクタ
     * @param manager
     */
    SessionStatusCallback(FacebookManager manager) {
        this.manager = manager;
    }


    @Override
    public void call(Session session, SessionState state, Exception exception) {
        manager.onSessionStateChange(session, state, exception);
    }


}
