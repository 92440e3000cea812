/*
 * Builds a twitter4j client from the access token and secret, then fetches the signed-in account's
 * id, display name, screen name and profile image URL in the background. PostTask starts it once
 * the access token is known, and it replaces the dialog's shared mTwitter with this authenticated
 * client. On the UI thread, a result's four values are passed to the dialog's infoManager, and
 * then the dialog is dismissed and success is reported if a callback is set. A null result reports
 * an error and dismisses the dialog.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

public class TwitterDialog$GetTwitterUserInfo extends AsyncTask<Integer, Integer, TwitterDialog$TwitterUserInfo> {
	
	private String token;
	private String tokenSecret;
	/**
	 * Owning dialog, whose mTwitter, infoManager and authCallback fields this task reads and
	 * writes.
	 */
	final TwitterDialog dialog;
	
	public TwitterDialog$GetTwitterUserInfo(TwitterDialog twitterdialog, String token, String tokenSecret){
		super();
		dialog = twitterdialog;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}
	
	protected TwitterDialog$TwitterUserInfo doInBackground(Integer integers[]) {
		try {
		String accessToken = token;
		String accessTokenSecret = tokenSecret;
		ConfigurationBuilder builder = new ConfigurationBuilder();
		Configuration conf = builder
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret)
				.setOAuthConsumerKey(jp.co.solnevan.mtl.cameran.android.constants.c.a())
				.setOAuthConsumerSecret(jp.co.solnevan.mtl.cameran.android.constants.c.b()).build();
		TwitterFactory factory = new TwitterFactory(conf);
		// Overwrites the dialog's consumer-only client, so any later use of dialog.mTwitter sees
		// the authenticated instance.
		dialog.mTwitter = factory.getInstance();
		
		
			TwitterDialog$TwitterUserInfo info = new TwitterDialog$TwitterUserInfo(dialog);
			info.id = Long.toString(dialog.mTwitter.getId());
			// The user lookup here and the one for the image URL below each send their own request
			// for the same id.
			info.name = dialog.mTwitter.showUser(dialog.mTwitter.getId()).getName();
			info.screenName = dialog.mTwitter.getScreenName();
			info.url = dialog.mTwitter.showUser(dialog.mTwitter .getId()).getOriginalProfileImageURLHttps();
			Logger.debug(TwitterDialog.TAG, "twitter debug url:%s", info.url);
			
			return info;
        } catch (IllegalStateException e) {
        	Logger.logException(e);
        } catch (TwitterException e) {
        	Logger.logException(e);
        } catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
		// Any failure yields null, and then onPostExecute stores nothing, reports the error and
		// dismisses the dialog.
		return null;
	}

	protected void onPostExecute(TwitterDialog$TwitterUserInfo info) {
		super.onPostExecute(info);

		if (info != null) {
			try {
                // Store the user info.
            	dialog.infoManager.c(info.id);
            	dialog.infoManager.d(info.screenName);
            	dialog.infoManager.e(info.name);
            	dialog.infoManager.f(info.url);
            	Logger.debug(TwitterDialog.TAG, "ID:%s", info.id);
    			Logger.debug(TwitterDialog.TAG, "ScreenName:%s", info.screenName);
    			Logger.debug(TwitterDialog.TAG, "Name:%s", info.name);
    			Logger.debug(TwitterDialog.TAG, "URL:%s", info.url);
            	
            	// Dismissal and the success report happen only when a callback exists, and the
            	// dialog is closed before the caller reacts.
            	if (dialog.authCallback != null) {
            		DialogUtil.dismiss(dialog);
            		dialog.authCallback.onAuthSuccess(SnsConstants.twitterName);
            	}
	        } catch (calvizo.core.exception.CoreException e) {
	        	Logger.logException(e);
	        }
		} else {
			dialog.authCallback.onAuthError("TwitterDialog:GetTwitterUserInfo:result null");
			DialogUtil.dismiss(dialog);
		}
	}

}
