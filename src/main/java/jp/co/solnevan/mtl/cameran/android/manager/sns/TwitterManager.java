/*
 * Handles Twitter sign-in, token storage, posting and direct messages through twitter4j, keeping
 * tokens in TwitterInfoManager and building a new client from them in createTwitter() for every
 * API call. On Honeycomb and later, authorize() shows a TwitterDialog. On older versions it
 * fetches a request token in the background, keeps it in oAuth and opens the browser. That browser
 * route needs a fixed call order: the host activity passes the callback Uri to
 * extractTokenAndSave() and then calls onResumeOAuthCallback(), which reports to the stored
 * callback once. Failures come back as Bundles keyed by TwitterBundleKey or as an
 * SnsResponseShareDto status. needsLogout() decides which errors clear the session, and a
 * SharedPreferences timestamp limits how often checkToken() needs to run.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.c;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.view.TwitterDialog;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager extends AbstractSnsManager {

    public static final String TAG = TwitterManager.class.getSimpleName();

    /**
     * Stores the epoch milliseconds of the last successful checkToken(); if the key is missing, 0
     * is read, which means no check has been recorded.
     */
    private static final String KEY_LATEST_TIME_EXEC_TWITTER_TOKEN_CHECK = "latest_exec_twitter_api_time";
    /**
     * 1000 * 60 * 60 / 4 = 900000 ms, so a token check is due again after 15 minutes.
     */
    private static final int SHOULD_EXEC_TWITTER_TOKEN_CHECK_TIME_MS = 1000 * 60 * 60 / 4;
    /**
     * Exposed only through getMaxBodyLength(); tweet() and share() pass the message on unchanged.
     */
    private static final int MAX_LENGTH = 140;

    /**
     * Set on the background thread once a request token has been obtained, and read later by
     * extractTokenAndSave() to exchange the verifier. While it is null, extractTokenAndSave()
     * returns false.
     */
    OAuthAuthorization oAuth;

    TwitterInfoManager infoManager;

    /**
     * Set just before the browser is launched. onResumeOAuthCallback() clears it, so it reports at
     * most once per launch.
     */
    private boolean mResumeOAuthCallback;

    /**
     * Saved by authorize(). Only onResumeOAuthCallback() reads it; the dialog route is handed the
     * callback directly.
     */
    AbstractSnsManager$AuthCallback mAuthCallback;

    public TwitterManager(Activity activity) {
        super(activity);
        infoManager = TwitterInfoManager.getInstance(activity);
    }

    /**
     * A null or empty callback URL, which happens when no home or welcome activity is found,
     * returns without any request or error message.
     */
    private void authorizeBrawserIntentAsync(final String callbackUrl) {
        if (StringUtils.isEmpty(callbackUrl)) {
            return;
        }
        new AsyncTask<Void, Void, RequestToken>() {

            @Override
            protected RequestToken doInBackground(Void... params) {
                RequestToken requestToken = null;
                // Built with whatever token is currently stored, which may be null before the
                // first sign-in; fetching a request token needs only the consumer key and secret.
                Twitter twitter = createTwitter();
                try {
                    requestToken = twitter.getOAuthRequestToken(callbackUrl);
                    Logger.debug(TAG, "%s", requestToken);
                    // After getOAuthRequestToken() this authorization object holds the request
                    // token, and extractTokenAndSave() depends on that.
                    oAuth = (OAuthAuthorization) twitter.getAuthorization();
                } catch(TwitterException e) {
                    Logger.verbose(TAG, "%s", e.getMessage());
                    Logger.logException(e);
                }
                return requestToken;
            }

            @Override
            protected void onPostExecute(RequestToken result) {
                // A null result means the TwitterException above was caught, so only the generic
                // API error message is shown.
                if (result == null) {
                    I.a(activity, activity.getString(R.string.t_socialon_share_api_error)).show();
                    return;
                }
                // The flag is set before the browser opens so that it is already true when the
                // activity resumes after the round trip.
                setResumeOAuthCallback(true);
                try {
                    // The authentication page redirects to the callback URL given above, and
                    // extractTokenAndSave() reads oauth_verifier from that redirect.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAuthenticationURL())));
                } catch (ActivityNotFoundException e) {
                    I.a(activity, activity.getString(R.string.t_socialon_share_api_error)).show();
                }
            }

            @Override
            protected void onCancelled() {}

        }.execute(null, null, null);
    }

    /**
     * A fresh configuration is built on each call, so tokens saved or cleared in infoManager take
     * effect on the next API call without any caching.
     */
    final Twitter createTwitter() {
            Configuration conf = new ConfigurationBuilder()
            .setOAuthAccessToken(getAccessToken())
            .setOAuthAccessTokenSecret(getAccessTokenSecret())
            .setOAuthConsumerKey(c.a())
            .setOAuthConsumerSecret(c.b())
            .build();
            return new TwitterFactory(conf).getInstance();
    }

   private long getLatestTimeExecTwitterTokenCheck() {
       // Returns 0 when no check has been stored, which shouldExecTwitterTokenCheck() treats as
       // due.
       return getPrefs().getLong(KEY_LATEST_TIME_EXEC_TWITTER_TOKEN_CHECK, 0L);
   }

   private SharedPreferences getPrefs() {
       // A private preferences file used only for the token-check timestamp; the tokens themselves
       // are kept by infoManager.
       return activity.getApplicationContext().getSharedPreferences("TwitterManagerPref", Context.MODE_PRIVATE);
   }

   // Rate limits and network problems keep the session; other Twitter errors end it.
   private boolean needsLogout(Exception exception) {
       // Null input and exceptions other than TwitterException fall through with false, so they
       // never cause a logout.
       boolean result = false;
       if (exception != null && exception instanceof TwitterException) {
           final TwitterException e = (TwitterException) exception;
           final boolean exceededRateLimitation = e.exceededRateLimitation();
           final boolean isCausedByNetworkIssue = e.isCausedByNetworkIssue();
           Logger.debug(TAG, "needsLogout exceededRateLimitation=%s isCausedByNetworkIssue=%s", exceededRateLimitation, isCausedByNetworkIssue);
           // -1 is tested first, so it overrides the rate-limit and network checks: a -1 error
           // with an empty message logs out even if it was a network failure, while code -1 with
           // the message "connect timed out" does not.
           if (e.getErrorCode() == -1) {
               result = StringUtils.isEmpty(e.getMessage()) || "No authentication challenges found".equals(e.getMessage());
           } else if (exceededRateLimitation) {
               result = false;
           } else if (isCausedByNetworkIssue) {
               result = false;
           } else {
               // Any other API error code, for example 89 when it is neither rate-limited nor a
               // network failure, returns true.
               result = true;
           }
       }
       return result;
   }

   final void setLatestTimeExecTwitterTokenCheck() {
       // commit() writes synchronously. checkToken() calls this from its worker thread, and only
       // after the API call has succeeded.
       getPrefs().edit().putLong(KEY_LATEST_TIME_EXEC_TWITTER_TOKEN_CHECK, System.currentTimeMillis()).commit();
   }

   /**
    * Walks up getParent() from a nested child activity until it finds a home or welcome activity,
    * registers this manager there so that activity can pass back the callback Uri, and returns the
    * matching custom-scheme URL. If neither is found it returns null.
    */
   private String setupTwitterOAuthCallback(final Activity activity) {
       String result = null;
       if (activity == null) {
           result = null;
       } else if (activity instanceof SnsHomeActivity) {
           ((SnsHomeActivity)activity).setTwitterManager(this);
           result = "cameran.home://twitter.oauth.callback";
       } else if (activity instanceof SnsWelcomeActivity) {
           ((SnsWelcomeActivity)activity).setTwitterManager(this);
           result = "cameran.welcome://twitter.oauth.callback";
       } else {
           result = setupTwitterOAuthCallback(activity.getParent());
       }
       return result;
   }

   /**
    * Returns true when no check has been recorded or at least 15 minutes have passed. For example,
    * a check 10 minutes ago gives 600000 < 900000 and returns false. A clock set backwards gives a
    * negative elapsed time and also returns false.
    */
   final boolean shouldExecTwitterTokenCheck() {
       boolean result = true;
       final long t = getLatestTimeExecTwitterTokenCheck();
       if (t != 0) {
           final long elapsed = System.currentTimeMillis() - t;
           result = elapsed >= SHOULD_EXEC_TWITTER_TOKEN_CHECK_TIME_MS;
           Logger.debug(TAG, "shouldExecTwitterTokenCheck %d >= %SnsConstants result=%s", elapsed, SHOULD_EXEC_TWITTER_TOKEN_CHECK_TIME_MS, result);
       }
       return result;
   }

    @Override
    public void authorize(int requestCode, final AbstractSnsManager$AuthCallback callback) {
        mAuthCallback = callback;
        // HONEYCOMB is API 11: from that version on, the in-app dialog receives the callback
        // itself; older versions use the browser round trip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TwitterDialog dialog = new TwitterDialog(activity, "jp.co.solnevan.cameran://sns_share", callback);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DialogUtil.show(dialog);
        } else {
            // If this returns null, the async step does nothing and the callback is never called.
            final String callbackUrl = setupTwitterOAuthCallback(activity);
            authorizeBrawserIntentAsync(callbackUrl);
        }
    }

    @Override
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void checkToken(final TwitterManager$TwitterCheckTokenCallback callback) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread; both results are posted back to that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Twitter twitter = createTwitter();
                    // Serves as a lightweight authenticated request; any exception it throws
                    // counts as a failed token check.
                    twitter.getAPIConfiguration();
                    // The timestamp is written only on success, so after a failure
                    // shouldExecTwitterTokenCheck() still reports a check as due.
                    setLatestTimeExecTwitterTokenCheck();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true, null);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false, e);
                        }
                    });
                }
            }
        }).start();
    }

    public boolean extractTokenAndSave(Uri uri) {
        boolean result = false;
        // Requires the request token kept in oAuth by this same instance, and a Uri that contains
        // the callback marker.
        if (uri != null && oAuth != null && uri.toString().contains("twitter.oauth.callback")) {
            try {
                final String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                // Swaps the verifier for an access token over the network on the calling thread; a
                // missing verifier fails here.
                final AccessToken accessToken = oAuth.getOAuthAccessToken(oauthVerifier);
                Logger.debug(TAG, "extractTokenAndSave %s", accessToken);
                infoManager.setToken(accessToken.getToken());
                infoManager.setTokenSecret(accessToken.getTokenSecret());
                infoManager.setId(Long.toString(accessToken.getUserId()));
                infoManager.setScreenName(accessToken.getScreenName());
                // The profile image URL is derived from the screen name.
                infoManager.setUserImage(String.format("http://www.paper-glasses.com/api/twipi/%s/original", accessToken.getScreenName()));
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public String getAccessToken() {
        String result = null;
        try {
            // A CoreException is logged and null is returned, which makes isSessionValid() false.
            result = infoManager.getToken();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    public String getAccessTokenSecret() {
        String result = null;
        try {
            result = infoManager.getTokenSecret();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    public int getMaxBodyLength() {
        return MAX_LENGTH;
    }

    @Override
    public long getTokenExpire() {
        // No expiry is tracked for Twitter tokens, so this always returns 0.
        return 0;
    }

    @Override
    public void getUserInfo() {

    }

    /**
     * Uses the passed token pair in place of the stored one and fetches only the first page of
     * follower IDs (cursor -1). The IDs are only logged by count; the Bundle holds SUCCESS, or the
     * error code and message.
     */
    public Bundle getFollowersEachOther(long myTwitterId, String mMyOauthToken, String mMyOauthTokenSecret){

        Bundle bundle = new Bundle();

        Twitter twitter = createTwitter();
        AccessToken accessToken = new AccessToken( mMyOauthToken, mMyOauthTokenSecret );

        twitter.setOAuthAccessToken(accessToken);

        try {
            IDs followerIDs = twitter.getFollowersIDs(myTwitterId, -1);

            long[] myFollowers = followerIDs.getIDs();
            bundle.putInt( TwitterManager$TwitterBundleKey.ERR_CODE, TwitterManager$TwitterErrorCode.SUCCESS );
            Logger.verbose(TAG, "followerIDs.length = " + myFollowers.length );

        } catch (TwitterException e) {
            Logger.logException(e);
            bundle.putInt(TwitterManager$TwitterBundleKey.ERR_CODE, e.getErrorCode());
            bundle.putString( TwitterManager$TwitterBundleKey.ERR_MESSAGE, e.getMessage() );
            Logger.verbose(TAG, "e.getErrorCode() = " + e.getErrorCode());
            Logger.verbose(TAG, "e.getMessage() = " + e.getMessage());
        }
        return bundle;
    }

    public h getInfoManager() {
        return infoManager;
    }

    public Bundle invite(String screenName, String message) {
        // For example, screenName "abc" and message "hi" are posted as "@abc hi", and the result
        // is the same Bundle that tweet() returns.
        return tweet("@" + screenName + " " + message);
    }

    @Override
    public boolean isSessionValid() {
        // Looks only at stored values and makes no network call; both the token and the secret
        // must be non-empty.
        return StringUtils.isNotEmpty(getAccessToken()) && StringUtils.isNotEmpty(getAccessTokenSecret());
    }

    @Override
    public void logout() {
        if (activity != null) {
            // createInstance() is called before CookieManager.getInstance(), as older Android
            // versions require.
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            UserInfoManager.getInstance(activity).setTwitterModifyAccounts(false);
        }
        try {
            // This affects only the client created for this call; the stored credentials are
            // removed by infoManager.clear() below.
            createTwitter().setOAuthAccessToken(null);
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
        try {
            infoManager.clear();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Ends the session only for the errors that needsLogout() treats as fatal.
     */
    public void logoutIfFatalError(Exception exception) {
        if (needsLogout(exception)) {
            logout();
        }
    }

    public boolean onResumeOAuthCallback() {
        Logger.debug(TAG, "onResumeOAuthCallback mResumeOAuthCallback=%s mAuthCallbackNotNull=%s", mResumeOAuthCallback, mAuthCallback != null);
        boolean result = false;
        // The flag is cleared before reporting, so a later resume reports nothing until
        // authorizeBrawserIntentAsync() sets it again.
        if (mResumeOAuthCallback) {
            mResumeOAuthCallback = false;
            if (mAuthCallback != null) {
            	// Success is reported only if extractTokenAndSave() has already stored a valid
            	// token before this call.
            	if(infoManager.hasValidToken()){
                    mAuthCallback.onAuthSuccess(SnsConstants.twitterName);            		
            	}else{
            		mAuthCallback.onAuthError(SnsConstants.twitterName);
            	}
                result = true;
            }
        }
        return result;
    }
    /**
     * Returns null if a TwitterException occurs; other exceptions propagate to the caller.
     */
    public DirectMessage sendDM(String screenName, String message) {
        DirectMessage directMessage = null;

        Twitter twitter = createTwitter();

        try {
            directMessage = twitter.sendDirectMessage(screenName, message);
        } catch (TwitterException e) {
            Logger.logException(e);
        }
        return directMessage;
    }

    public void setResumeOAuthCallback(boolean resumeOAuthCallback) {
        this.mResumeOAuthCallback = resumeOAuthCallback;
    }

    @Override
    public SnsResponseShareDto share(SnsRequestShareDto request, String imagePath) {
        // Status 0 means failure and is the default; 1 means posted, and 4 marks an HTTP 401 on
        // the image path.
        SnsResponseShareDto response = new SnsResponseShareDto(0, null);
        if (imagePath != null) {
            try {
                final Twitter twitter = createTwitter();
                final StatusUpdate status = new StatusUpdate(request.message);
                status.media(new File(imagePath));
                twitter.updateStatus(status);
                response.status = 1;
            } catch (IllegalStateException e) {
                Logger.logException(e);
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
            } catch (TwitterException e) {
                if (ConfigUtil.isDebug()) {
                	Logger.logException(e);
                }
                // Only this path can return status 4; all other caught failures leave status 0.
                if (e.getStatusCode() == 401) {
                	response.status = 4;
                }
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
            }
        } else {
            try {
                // tweet() catches TwitterException itself, so its error code decides the status.
                final Bundle result = tweet(request.message);
                // tweet() always stores ERR_CODE, so this equality holds only when the post
                // actually succeeded.
                if (result.getInt(TwitterManager$TwitterBundleKey.ERR_CODE) == TwitterManager$TwitterErrorCode.SUCCESS) {
                    response.status = 1;
                }
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
            }
        }
        return response;
    }

    public Bundle tweet(String message){
        Logger.verbose(TAG, "tweet() message = " + message);

        Twitter twitter = createTwitter();
        Status status;
        Bundle bundle = new Bundle();

        try {
            // This is a blocking network call on the caller's thread.
            status = twitter.updateStatus(message);
            bundle.putInt(TwitterManager$TwitterBundleKey.ERR_CODE, TwitterManager$TwitterErrorCode.SUCCESS);
            // For a tweet that is not a reply, the in-reply-to screen name is typically null.
            bundle.putString(TwitterManager$TwitterBundleKey.SCREEN_NAME, status.getInReplyToScreenName());
        } catch (TwitterException e) {
            Logger.logException(e);
            // The code comes from the API response and is -1 when the response carried none.
            bundle.putInt(TwitterManager$TwitterBundleKey.ERR_CODE, e.getErrorCode());
            bundle.putString(TwitterManager$TwitterBundleKey.ERR_MESSAGE, e.getMessage());
        }

        return bundle;
    }

}
