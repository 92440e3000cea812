/*
 * Background task that requests a twitter4j request token and loads its authorization URL into the
 * dialog's WebView. On failure it reports an error to the dialog's callback and dismisses the
 * dialog. The progress dialog is shown for the duration of the request.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterRequestTokenTask extends AsyncTask<Void, Integer, String> {
	
	final TwitterAuthDialog dialog;

    public TwitterRequestTokenTask(TwitterAuthDialog dialog) {
    	this.dialog = dialog;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogHelper.show(dialog.progressDialog);
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = null;
        try {
        	// dialog.accessToken is passed as twitter4j's callback URL argument;
        	// TwitterWebViewClient later recognizes the redirect by this same prefix.
        	RequestToken requestToken = dialog.twitter.getOAuthRequestToken(dialog.accessToken);
        	if (requestToken != null) {
        		url = requestToken.getAuthorizationURL();
        	}
        } catch (TwitterException e) {
        	Logger.logException(e);
        }
        return url;
    }

    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	DialogHelper.dismiss(dialog.progressDialog);
    	if (result != null) {
    		dialog.webView.loadUrl(result);
        } else {
        	dialog.callback.onError("TwitterDialog:PreTask:result null");
            DialogHelper.dismiss(dialog);
        }
    }
    
}
