/*
 * Manages Twitter login, token storage and posting. Login uses a TwitterAuthDialog on newer
 * Android versions, or AuthUrlTask and the browser on older ones. After a browser login,
 * extractTokenAndSave trades the callback's verifier for an access token and stores it in
 * UserStore, and onResumeOAuthCallback reports the result to the listener saved by authorize.
 * Posting and token checks build a fresh Twitter client from the stored token and secret, and
 * checkToken limits network checks to one per 15 minutes through a SharedPreferences timestamp.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;

import org.apache.http.HttpStatus;

import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.share.SnsShareActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsAuthConfig;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.view.TwitterAuthDialog;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager extends ShareHandler {

	public final static String TAG = TwitterManager.class.getSimpleName();

    /**
     * Holds the token, secret, user id, screen name and a derived image URL; every Twitter client
     * is built from the token and secret stored here.
     */
    UserStore tokenStore;

    /**
     * Set by AuthUrlTask during the browser flow and reused by extractTokenAndSave; it is null
     * until that flow has started, which makes extraction return false.
     */
    OAuthAuthorization oauth;
    
    /**
     * One-shot flag: onResumeOAuthCallback acts only when it is true and clears it on first use.
     */
    private boolean resumeOAuthCallback;
    
    FacebookLoginListener authCallback;

    public TwitterManager(Activity activity) {
        super(activity);
        tokenStore = UserStore.getInstance(activity);
    }

	/**
	 * Walks up the activity parent chain to the first known activity type and returns that type's
	 * custom callback scheme. SnsHomeActivity and SnsWelcomeActivity also get this manager
	 * registered on them. A null activity, or a chain that ends without a match, yields null.
	 */
	private String resolveCallbackUrl(Activity activity) {
        String url = null;
        if (activity == null) {
        } else if (activity instanceof SnsHomeActivity) {
            ((SnsHomeActivity)activity).setOauthListener(this);
            url = "cameran.home://twitter.oauth.callback";
        } else if (activity instanceof SnsWelcomeActivity) {
            ((SnsWelcomeActivity)activity).setTwitterManager(this);
            url = "cameran.welcome://twitter.oauth.callback";
        } else if (activity instanceof FilterActivity) {
        	url = "cameran.filter://twitter.oauth.callback";
        } else if (activity instanceof SnsShareActivity) {
        	url = "cameran.share://twitter.oauth.callback";
        } else {
            url = resolveCallbackUrl(activity.getParent());
        }
        return url;
    }

    /**
     * The three null Void parameters reach doInBackground, which does not use them; an empty URL
     * starts nothing.
     */
    private void fetchAuthUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            new AuthUrlTask(this, url).execute(new Void[]{null, null, null});
        }
    }

    /**
     * Decides whether a failure means the stored authorization is bad, and only a TwitterException
     * can say so. With error code -1 it logs out only for an empty message or "No authentication
     * challenges found". Any other code logs out unless the error is rate limiting or a network
     * issue. Example: code -1 with the message "timeout" gives false.
     */
    private boolean shouldLogout(Exception e) {
        boolean result = false;

        if (e != null && e instanceof TwitterException) {
            TwitterException e2 = (TwitterException)e;
            boolean exceededRateLimitation = e2.exceededRateLimitation();
            boolean isCausedByNetworkIssue = e2.isCausedByNetworkIssue();
            Logger.logDebug(TAG, "needsLogout exceededRateLimitation=%s isCausedByNetworkIssue=%s", exceededRateLimitation, isCausedByNetworkIssue);
            if (e2.getErrorCode() == -1) {
                if (StringUtils.isEmpty(e2.getMessage())
                        || "No authentication challenges found".equals(e2.getMessage())) {
                    result = true;
                }
            } else if (exceededRateLimitation || isCausedByNetworkIssue) {
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Builds a new client on every call from the stored access token and secret plus the app
     * consumer key and secret; a CoreException from the config lookup reaches the caller.
     */
    final Twitter createTwitter() throws CoreException {

        Configuration configuration =
                new ConfigurationBuilder().setOAuthAccessToken(getAccessToken())
                        .setOAuthAccessTokenSecret(getAccessTokenSecret())
                        .setOAuthConsumerKey(SnsAuthConfig.getAuthKey())
                        .setOAuthConsumerSecret(SnsAuthConfig.getAuthSecret()).build();
        TwitterFactory factory = new TwitterFactory(configuration);
        Twitter twitter = factory.getInstance();
        return twitter;
    }

    /**
     * Uses private preferences of the application context, so the stored check time is shared by
     * every TwitterManager in the app.
     */
    private SharedPreferences getPrefs() {
        return activity.getApplicationContext().getSharedPreferences("TwitterManagerPref",
                Context.MODE_PRIVATE);
    }

    final void saveLastExecTime() {
        getPrefs().edit().putLong("latest_exec_twitter_api_time", System.currentTimeMillis())
                .commit();
    }

    private long getLastExecTime() {
        return getPrefs().getLong("latest_exec_twitter_api_time", 0);
    }

    /**
     * True when no check time was ever saved (the stored value is 0) or at least 900000 ms have
     * passed. Example: a last check at 1,000,000 ms and a current time of 1,600,000 ms give a
     * 600,000 ms gap, so the check is skipped.
     */
    final boolean shouldCheckToken() {
        boolean result = true;
        long latestExecTime = getLastExecTime();
        if (latestExecTime != 0) {
            // Check again only after 15 minutes have passed
            long diffMs = System.currentTimeMillis() - latestExecTime;
            result = diffMs >= 900000L;
            Logger.logDebug(TAG, "shouldExecTwitterTokenCheck %d >= %d result=%s", diffMs,
                    900000, result);
        }
        return result;
    }

    public Bundle tweet(String message) throws CoreException {
        return tweetWithImage(message, null);
    }

    public Bundle tweetMention(String screenName, String message) throws CoreException {
        return tweet("@" + screenName + " " + message);
    }

    /**
     * A non-null categoryNumber is used as the path of an image file to attach. Status 1 means
     * posted, 4 means Twitter answered HTTP 401, and 0 covers every other failure. Without an
     * image the text goes through tweet and counts as posted only when the bundle holds err_code
     * 0.
     */
    @Override
    public SnsResponseShareDto share(SnsRequestShareDto shareRequestDto, String categoryNumber) {
    	SnsResponseShareDto respShareDto = new SnsResponseShareDto(0, null);
        if (categoryNumber != null) {
            try {
                Twitter twitter = createTwitter();
                StatusUpdate status = new StatusUpdate(shareRequestDto.message);
                status.media(new File(categoryNumber));
                twitter.updateStatus(status);
                respShareDto.status = 1;
            } catch (IllegalStateException e) {
                Logger.logError(e);
            } catch (OutOfMemoryError e) {
                Logger.logError(e);
            } catch (CoreException e) {
            	Logger.logError(e);
            } catch (TwitterException e) {
                if (FeatureFlags.isTestMode()) {
                    Logger.logError(e);
                }
				if (e.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					respShareDto.status = 4;
				}
            }
        } else {
            try {
            	Bundle result = tweet(shareRequestDto.message);
            	// tweetWithImage puts no err_code in the bundle after an IllegalStateException or
            	// OutOfMemoryError, so those cases also end as status 0.
            	if (result.containsKey("err_code") && result.getInt("err_code") == 0) {
            		respShareDto.status = 1;
            	}
            } catch (CoreException e) {
                Logger.logError(e);
            }
        }
    	return respShareDto;
    }

    /**
     * Saves the listener for onResumeOAuthCallback. On API level 11 (HONEYCOMB) and up it shows a
     * fullscreen in-app dialog. On older versions it starts the browser flow with the callback URL
     * found from the activity chain, and does nothing if no URL is found.
     */
    public void authorize(int requestCode, FacebookLoginListener callback) {
        authCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	TwitterAuthDialog dialog = new TwitterAuthDialog(activity, "jp.co.solnevan.cameran://sns_share", callback);
	    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	DialogHelper.show(dialog);
        } else {
            String url = resolveCallbackUrl(activity);
            fetchAuthUrl(url);
        }
    }

    public void onException(Exception e) {
        if (shouldLogout(e)) {
            logout();
        }
    }

    /**
     * The Handler belongs to the calling thread, so results are delivered there while the check
     * itself runs on a new thread; call this from a Looper thread such as the UI thread.
     */
    public void checkToken(final TokenCheckCallback callback) {
        final Handler handler = new Handler();
        new Thread(new TokenCheckRunnable(this, handler, callback)).start();
    }

    public void setResumeOAuthCallback(boolean enabled) {
        resumeOAuthCallback = enabled;
    }

    /**
     * Requires both the token and the secret to be non-empty.
     */
    public boolean isAuthorized() {
        return StringUtils.isNotEmpty(getAccessToken())
                && StringUtils.isNotEmpty(getAccessTokenSecret());
    }

    public boolean extractTokenAndSave(Uri uri) {
        boolean result = false;
        // Only a callback URI containing twitter.oauth.callback is processed, and only after
        // AuthUrlTask has set oauth.
        if (uri != null && oauth != null && uri.toString().contains("twitter.oauth.callback")) {
            // Any failure returns false, but fields already written before the failure stay in the
            // store.
            try {
                final String verifier = uri.getQueryParameter("oauth_verifier");
                AccessToken at = oauth.getOAuthAccessToken(verifier);
                Logger.logDebug(TAG, "extractTokenAndSave %s", at);
                tokenStore.setToken(at.getToken());
                tokenStore.setSecret(at.getTokenSecret());
                tokenStore.setUserId(Long.toString(at.getUserId()));
				tokenStore.setName(at.getScreenName());
				// The phone field receives an image URL built from the screen name.
				tokenStore.setPhone(String.format("http://www.paper-glasses.com/api/twipi/%s/original", at.getScreenName()));
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * On success the bundle holds err_code 0 and the status's in-reply-to screen name. A
     * TwitterException gives its error code and message instead, and an IllegalStateException or
     * OutOfMemoryError gives an empty bundle. A CoreException from createTwitter is thrown before
     * any attempt.
     */
    public Bundle tweetWithImage(String message, String imageUrl) throws CoreException {
        Logger.logInfo(TAG, "tweet message=%s imageUrl=%s", message, imageUrl);

        Twitter twitter = createTwitter();

        Bundle bundle = new Bundle();
        try {
            StatusUpdate status = new StatusUpdate(message);
            File imageFile = null;
            imageFile = ImageDisplayHelper.getCachedFile(imageUrl);
            // Media is attached only when getCachedFile returns a file; otherwise the tweet is
            // text only.
            if (imageFile != null) {
                status.media(imageFile);
            }
            Status updatedStatus = twitter.updateStatus(status);
            bundle.putInt("err_code", 0);
            bundle.putString("screen_name", updatedStatus.getInReplyToScreenName());
        } catch (TwitterException e) {
            Logger.logError(e);
            bundle.putInt("err_code", e.getErrorCode());
            bundle.putString("err_message", e.getMessage());
        } catch (IllegalStateException ise) {
            Logger.logError(ise);
        } catch (OutOfMemoryError ooe) {
            Logger.logError(ooe);
        }
        return bundle;
    }

    public String getAccessToken() {
        String token = null;
        token = tokenStore.getToken();
        return token;
    }

    public String getAccessTokenSecret() {
        String secret = null;
        secret = tokenStore.getSecret();
        return secret;
    }

    /**
     * Session cookies are cleared and the account flag is reset only when there is an activity. A
     * failure while building the client or clearing the store is logged and does not stop the
     * remaining steps.
     */
    public void logout() {
        if (activity != null) {
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            UserInfoManager.getInstance(activity).setSnsTwitterModifyAccounts(false);
        }
        try {
            Twitter twitter = createTwitter();
            twitter.setOAuthAccessToken(null);
        } catch (CoreException e) {
            Logger.logError(e);
        }

        try {
            tokenStore.clear();
        } catch (CoreException e) {
            Logger.logError(e);
        }
    }
    
    public UserStore getTokenStore() {
    	return tokenStore;
    }

    /**
     * Clears the flag before checking the listener, so the result is reported at most once per
     * setResumeOAuthCallback(true). Returns true only when a listener was called: onSuccess if the
     * store is complete, otherwise onError, both with the Twitter name.
     */
    public boolean onResumeOAuthCallback() {
        boolean handled = false;
        Logger.logDebug(TAG, "onResumeOAuthCallback mResumeOAuthCallback=%s mAuthCallbackNotNull=%s",
                        resumeOAuthCallback, authCallback != null);
        if (resumeOAuthCallback) {
            resumeOAuthCallback = false;
            if (authCallback != null) {
                if (tokenStore.isComplete()) {
                    authCallback.onSuccess(SnsConstants.twitterName);
                } else {
                    authCallback.onError(SnsConstants.twitterName);
                }
                handled = true;
            }
        }
        return handled;
    }

}
