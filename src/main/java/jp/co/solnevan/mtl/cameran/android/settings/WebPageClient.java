/*
 * Links a page's load stages to the owning fragment's progress display and logs each stage. Link
 * navigation and error handling keep WebViewClient's default behaviour.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class WebPageClient extends WebViewClient {
	final WebViewFragment fragment;

	WebPageClient(WebViewFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.d(WebViewFragment.TAG, "onPageFinished url=%s", url);
		// Dismisses the fragment's progress indicator when a load finishes.
		fragment.dismissProgress();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.d(WebViewFragment.TAG, "onPageStarted url=%s", url);
		// At the start of a load, hides the header's progress instead of showing it.
		fragment.hideHeaderProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.e(WebViewFragment.TAG, "onReceivedError errorCode=%d description=%s failingUrl=%s", errorCode, description, failingUrl);
		// Logs the error details before passing it on, so the default error handling still runs.
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.d(WebViewFragment.TAG, "shouldOverrideUrlLoading url=%s", url);
		// Returns the superclass result, leaving the decision to the default handling, which lets
		// the link load in this same WebView.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
