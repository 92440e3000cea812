/*
 * Asks Twitter in the background for a request token tied to the dialog's callback URL mUrl, then
 * loads the token's authorization page into the dialog's WebView on the UI thread. The spinner
 * shows while it runs. If no token or URL is obtained, the callback gets an error and the dialog
 * is dismissed.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class TwitterDialog$PreTask extends
		AsyncTask<Void, Void, String> {
	
	final TwitterDialog dialog;
	
	public TwitterDialog$PreTask(TwitterDialog twitterdialog){
		super();
		dialog = twitterdialog;
	}
	
	protected String doInBackground(Void... voids) {
		String twitter_Url = null;

		try {
			// Needs mTwitter as built in onCreate, with consumer credentials only; mUrl becomes
			// the redirect that TwWebViewClient later intercepts.
			RequestToken requestToken = dialog.mTwitter.getOAuthRequestToken(dialog.mUrl);
			if (requestToken != null) {
				twitter_Url = requestToken.getAuthorizationURL();
			}
		} catch (TwitterException e) {
			Logger.logException(e);
		}

		return twitter_Url;

	}

	protected void onPostExecute(String twitter_Url) {
		super.onPostExecute(twitter_Url);
		DialogUtil.dismiss(dialog.mSpinner);
			if (twitter_Url != null) {
				dialog.mWebView.loadUrl(twitter_Url);
			} else {
				dialog.authCallback.onAuthError("TwitterDialog:PreTask:result null");
            	DialogUtil.dismiss(dialog);
			}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DialogUtil.show(dialog.mSpinner);
	}
}
