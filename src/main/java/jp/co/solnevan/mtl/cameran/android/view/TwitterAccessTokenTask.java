/*
 * Background task that trades an OAuth verifier for a twitter4j access token using the dialog's
 * Twitter instance. It saves the token and secret in the dialog's userStore, then starts
 * TwitterLoginTask with them. A progress dialog is shown before the work and dismissed after it. A
 * failed exchange sends an error to the dialog's callback and dismisses the auth dialog.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterAccessTokenTask extends AsyncTask<String, Integer, AccessToken> {
	
	final TwitterAuthDialog dialog;
	
    public TwitterAccessTokenTask(TwitterAuthDialog dialog) {
    	this.dialog = dialog;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogHelper.show(dialog.progressDialog);
    }

    @Override
    protected AccessToken doInBackground(String... params) {
        AccessToken accessToken = null;
        // A missing or null verifier skips the network call and yields null, which onPostExecute
        // treats as failure.
        if (params != null && params.length > 0 && params[0] != null) {
            try {
                accessToken = dialog.twitter.getOAuthAccessToken(params[0]);
            } catch (TwitterException e) {
                Logger.logException(e);
            }
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(AccessToken result) {
    	super.onPostExecute(result);
    	DialogHelper.dismiss(dialog.progressDialog);
    	try {
            // 入力チェック　結果nullの時、Exception
            if (result == null) {
                // Throwing here routes a null result into the same catch that reports the error
                // and closes the dialog.
                throw new CoreException("TwitterDialog:PostTask:result null");
            }
            String token = result.getToken();
            String tokenSecret = result.getTokenSecret();
            dialog.userStore.setToken(token);
            dialog.userStore.setSecret(tokenSecret);
            TwitterLoginTask task = new TwitterLoginTask(dialog, token, tokenSecret);
            task.execute();
        } catch (CoreException e) {
        	dialog.callback.onError(e.getMessage());
        	DialogHelper.dismiss(dialog);
        }
    }
    
}
