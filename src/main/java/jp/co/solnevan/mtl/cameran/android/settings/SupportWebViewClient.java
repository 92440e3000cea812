/*
 * Intercepts navigation in TermsFragment's WebView, sending contact links to a feedback mail
 * intent and two fixed URL prefixes to an external viewer. It also logs page events.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SupportWebViewClient extends WebViewClient {
	final TermsFragment host;
	
    SupportWebViewClient(TermsFragment t) {
    	host = t;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.debug(TermsFragment.TAG, "onPageFinished");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.debug(TermsFragment.TAG, "onPageStarted");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.error(TermsFragment.TAG, "onReceivedError errorCode=%d description=%s failingUrl=%s", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(TermsFragment.TAG, "shouldOverrideUrlLoading url=%s", url);
		try {
			if (url.endsWith("#contact")) {
				// 問い合わせフォーム
				Intent intent = MailUtils.createFeedbackIntent(host.requireActivity());
				host.startActivitySafe(intent);
				return true;
			}
			else if (url.startsWith("http://www.company.example/")
					||url.startsWith("http://privacymark")) {
				// Any load in progress is stopped before the URL is handed to an ACTION_VIEW
				// intent for another app.
				host.webView.stopLoading();
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				host.startActivitySafe(i);
				return true;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
