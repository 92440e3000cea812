/*
 * WebView client for the Twitter authorization page in TwitterAuthDialog. It watches for URLs
 * starting with dialog.accessToken, takes the oauth_verifier query parameter from them and starts
 * TwitterAccessTokenTask once. Pages on twitter.com stay in the WebView, and any other link opens
 * through an ACTION_VIEW intent. It also shows and hides the progress dialog, reveals the WebView
 * and close button when a page finishes, and reports load errors through the dialog's callback.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class TwitterWebViewClient extends WebViewClient {
	
	final TwitterAuthDialog dialog;
	
	/**
	 * Shared by shouldOverrideUrlLoading and onPageStarted so that the token exchange starts at
	 * most once per client.
	 */
	private boolean accessTokenStarted;
	
	TwitterWebViewClient(TwitterAuthDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log(TwitterAuthDialog.tag, "shouldOverrideUrlLoading() url = " + url);
        boolean result;
        if (url == null) {
            result = super.shouldOverrideUrlLoading(view, url);
        } else if (url.startsWith(dialog.accessToken)) {
            Uri uri = Uri.parse(url);
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            // コールバックURLの場合、アクセストークンを取得する
            TwitterAccessTokenTask task = new TwitterAccessTokenTask(dialog);
            // The task is built on every match but executed only the first time; a callback URL
            // seen again returns true without a second exchange.
            if (!accessTokenStarted) {
                accessTokenStarted = true;
                task.execute(oauthVerifier);
            }
            // Returning true keeps the WebView from loading the callback URL itself.
            result = true;
        } else if (url.contains("twitter.com")) {
        	// twitter.com のページはWebView内で表示する
        	result = super.shouldOverrideUrlLoading(view, url);
        } else {
            // Twitterのアプリ認証以外のURLの場合、Intent.ACTION_VIEWのIntentを発行する
            dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Other links are handed to whichever app handles ACTION_VIEW, and the WebView does
            // not load them.
            result = true;
        }
        return result;
    }
	
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		Logger.log(TwitterAuthDialog.tag, "onPageStarted() url = " + url);
		Logger.log(TwitterAuthDialog.tag, "onPageStarted() mUrl = " + dialog.accessToken);
		DialogHelper.show(dialog.progressDialog);
		
		// Only a callback URL not yet handled gets past this check; the progress dialog is shown
		// for every page either way.
		if (url == null || !url.startsWith(dialog.accessToken) || accessTokenStarted) {
            return;
        }
        Uri uri = Uri.parse(url);
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        // コールバックURLの場合、アクセストークンを取得する
        TwitterAccessTokenTask task = new TwitterAccessTokenTask(dialog);
        // A callback URL can reach both this method and shouldOverrideUrlLoading, so the exchange
        // is started only by whichever comes first.
        accessTokenStarted = true;
        task.execute(oauthVerifier);
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) {
		// Each finished page hides the progress dialog and shows the WebView and close button over
		// a transparent background.
		DialogHelper.dismiss(dialog.progressDialog);
		dialog.contentLayout.setBackgroundColor(Color.TRANSPARENT);   // 背景色を消す
		dialog.webView.setVisibility(View.VISIBLE);
		dialog.closeButton.setVisibility(View.VISIBLE);
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dialog.callback.onError("TwWebViewClient:onReceivedError:" + errorCode + ":" + description);
        DialogHelper.dismiss(dialog);
    }
	
}
