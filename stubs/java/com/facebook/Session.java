// Stand-in for the Facebook Android SDK 3 (sign-in service): a Session that signs in locally.
// Opening issues a token of its own (the user accepts every asked permission), keeps it through
// the TokenCachingStrategy and reports state changes to the callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    /**
     * Each token this stub issues lasts sixty days (5,184,000,000 ms, which needs the long
     * literal), where the SDK takes the expiry from the login result.
     */
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession;

    /** Set by the app when the session lives inside a tab group. */
    public boolean insideTabGroup;

    private final TokenCachingStrategy cache;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;
    private List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        this(context, null);
    }

    Session(Context context, TokenCachingStrategy strategy) {
        cache = strategy != null ? strategy : new SharedPreferencesTokenCachingStrategy(context);
        Bundle cached = cache.load();
        if (cached != null && cached.getString(TokenCachingStrategy.TOKEN_KEY) != null
                && cached.getLong(TokenCachingStrategy.EXPIRATION_DATE_KEY) > System.currentTimeMillis()) {
            accessToken = cached.getString(TokenCachingStrategy.TOKEN_KEY);
            expirationDate = new Date(cached.getLong(TokenCachingStrategy.EXPIRATION_DATE_KEY));
            ArrayList<String> p = cached.getStringArrayList(TokenCachingStrategy.PERMISSIONS_KEY);
            permissions = p == null ? new ArrayList<String>() : p;
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final SessionState getState() {
        return state;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final Date getExpirationDate() {
        return expirationDate;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Here this does the same as openForPublish, where the SDK also checks the asked permissions
     * against the kind of open and throws on a publish permission in a read request.
     */
    public final void openForRead(OpenRequest request) {
        open(request);
    }

    public final void openForPublish(OpenRequest request) {
        open(request);
    }

    /**
     * The request's activity, login behavior and request code are never read and no login screen
     * starts, where the SDK runs its login flow with them.
     */
    private void open(OpenRequest request) {
        if (state.isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        if (request != null && request.callback != null) {
            addCallback(request.callback);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            // The asked permissions are just added to the cached token's, with no login screen
            // even for new ones.
            addPermissions(request == null ? null : request.permissions);
            change(SessionState.OPENED, null);
            return;
        }
        // A closed session also gets here and reopens with a fresh token, where the SDK throws on
        // opening a previously closed session.
        state = SessionState.OPENING;
        accessToken = newToken();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        permissions = new ArrayList<String>();
        addPermissions(request == null ? null : request.permissions);
        change(SessionState.OPENED, null);
    }

    public final void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!state.isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        if (request.callback != null) {
            addCallback(request.callback);
        }
        addPermissions(request.permissions);
        accessToken = newToken();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        change(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /** Reloads nothing remote: the permissions are those granted to this session. */
    public void refreshPermissions() {
    }

    /**
     * Only the default code counts, so a code set through setRequestCode gives false, where the
     * SDK matches the pending login request and finishes the login from the result.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return requestCode == DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    }

    public final void close() {
        if (!state.isClosed()) {
            change(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : SessionState.CLOSED, null);
        }
    }

    public final void closeAndClearTokenInformation() {
        cache.clear();
        accessToken = null;
        expirationDate = null;
        permissions = new ArrayList<String>();
        close();
    }

    private void addPermissions(List<String> asked) {
        if (asked != null) {
            for (String p : asked) {
                if (!permissions.contains(p)) {
                    permissions.add(p);
                }
            }
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void change(final SessionState newState, final Exception exception) {
        state = newState;
        if (newState.isOpened()) {
            Bundle bundle = new Bundle();
            bundle.putString(TokenCachingStrategy.TOKEN_KEY, accessToken);
            bundle.putLong(TokenCachingStrategy.EXPIRATION_DATE_KEY, expirationDate.getTime());
            bundle.putStringArrayList(TokenCachingStrategy.PERMISSIONS_KEY, new ArrayList<String>(permissions));
            cache.save(bundle);
        }
        for (final StatusCallback callback : callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }

    public static final class Builder {
        private final Context context;
        private TokenCachingStrategy strategy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTokenCachingStrategy(TokenCachingStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Session build() {
            return new Session(context, strategy);
        }
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = new ArrayList<String>();
        SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = new ArrayList<String>(Arrays.asList(permissions));
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.activity = activity;
            this.permissions = new ArrayList<String>(Arrays.asList(permissions));
        }

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = new ArrayList<String>(permissions);
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
