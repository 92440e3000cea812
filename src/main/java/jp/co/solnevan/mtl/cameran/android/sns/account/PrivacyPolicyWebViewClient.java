package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the privacy policy page inside the fragment's WebView, with the header progress shown
 * until the page has finished.
 */
class PrivacyPolicyWebViewClient extends WebViewClient {

	final PrivacyPolicyFragment fragment;

	PrivacyPolicyWebViewClient(PrivacyPolicyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The header progress goes when loading starts. The other progress is dismissed only when
		// the page finishes.
		fragment.hideHeaderProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.dismissProgress();
	}
}
