/*
 * Exchanges the OAuth verifier from the callback URL for an access token in the background, with
 * the dialog's spinner shown while it runs. On success the token and secret go to infoManager and
 * a GetTwitterUserInfo task is started with them. A missing verifier, a failed request or a null
 * token all end in an error callback and a dismissed dialog. It must use the same dialog.mTwitter
 * that issued the request token in PreTask.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class TwitterDialog$PostTask extends AsyncTask<String, Void, AccessToken> {
	
	final TwitterDialog dialog;
	
	public TwitterDialog$PostTask(TwitterDialog twitterdialog){
		super();
		dialog = twitterdialog;
	}
	
	 protected AccessToken doInBackground(String... urls) {
        AccessToken accessToken = null;
        	// Only the first argument is used; a null or empty argument list skips the request,
        	// and the task returns null.
        	if (urls != null && urls.length > 0 && urls[0] != null) {
        		try {
        			accessToken = dialog.mTwitter.getOAuthAccessToken(urls[0]);
        		} catch (TwitterException e) {
        			Logger.logException(e);
        		}
            }
        return accessToken;
    }

    protected void onPostExecute(AccessToken accessToken) {
        super.onPostExecute(accessToken);
        
        // The spinner is dismissed before either outcome is handled, so it never stays up.
        DialogUtil.dismiss(dialog.mSpinner);
        try {
        	if (accessToken == null) {
            	// Throwing sends a null result into the same catch block that handles failures
            	// from the store calls, giving one error path.
            	throw new calvizo.core.exception.CoreException("TwitterDialog:PostTask:result null");
            } else {
                // Store the access token.
            	String access_token = accessToken.getToken();
        		String access_token_secret = accessToken.getTokenSecret();
        		dialog.infoManager.a(access_token);
        		dialog.infoManager.b(access_token_secret);
        		
        		TwitterDialog$GetTwitterUserInfo task = new TwitterDialog$GetTwitterUserInfo(dialog, access_token, access_token_secret);
                task.execute();
            }

        } catch (calvizo.core.exception.CoreException e) {
        	dialog.authCallback.onAuthError(e.getMessage());
        	DialogUtil.dismiss(dialog);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtil.show(dialog.mSpinner);
    }
}
