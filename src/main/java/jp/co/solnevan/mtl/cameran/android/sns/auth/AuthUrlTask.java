/*
 * Starts the browser-based Twitter OAuth flow off the main thread. doInBackground builds an
 * OAuthAuthorization from the app consumer key and secret, requests a request token for the given
 * callback URL and returns its authorization URL. onPostExecute then opens that URL in a browser
 * on the UI thread. The authorization object is stored in TwitterManager.oauth, where
 * extractTokenAndSave later exchanges the returned verifier with it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.config.SnsAuthConfig;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

import twitter4j.TwitterException;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

class AuthUrlTask extends AsyncTask<Void, Void, String> {
	final TwitterManager manager;
	final String callbackUrl;
	AuthUrlTask(TwitterManager argManager, String argCallbackUrl) {
		super();
		manager = argManager;
		callbackUrl = argCallbackUrl;
	}
	protected String requestAuthUrl(Void... params) {
	    String url = null;
	    try {
	        Configuration configuration =
	                new ConfigurationBuilder()
	                        .setOAuthConsumerKey(SnsAuthConfig.getAuthKey())
	                        .setOAuthConsumerSecret(SnsAuthConfig.getAuthSecret()).build();
	        // Kept on the manager rather than in a local because the access-token exchange must
	        // use this same object once the browser redirects back.
	        manager.oauth = new OAuthAuthorization(configuration);
	        manager.oauth.setOAuthAccessToken(null);
	        RequestToken requestToken = manager.oauth.getOAuthRequestToken(callbackUrl);
	        url = requestToken.getAuthorizationURL();
	    } catch (CoreException e) {
	        Logger.logError(e);
	    } catch (TwitterException e) {
	        Logger.logError(e);
	    }
	    // Null when either exception was caught, which makes openAuthPage do nothing.
	    return url;
	}
	protected void openAuthPage(String url) {
	    if (!StringUtils.isEmpty(url)) {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        manager.activity.startActivity(intent);
	    }
	}
	@Override
	protected String doInBackground(Void... params) {
	    return requestAuthUrl(params);
	}
	@Override
	protected void onPostExecute(String url) {
	    openAuthPage(url);
	}
}
