/*
 * WebView client for WebViewActivity that drives its progress indicator and title bar and turns
 * special local links into activity results. Page start shows progress, and both page finish and a
 * load error hide it. The title is a fixed string when the intent's webview_url is one of two
 * known social pages; otherwise it is the page's own title. Links ending in one of six local#
 * fragments end the activity with RESULT_OK, passing the fragment as webview_transition.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.android.R;

class WebViewPageClient extends WebViewClient {

	final WebViewActivity activity;

	WebViewPageClient(WebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		activity.hideProgress();
		
		// Zero means no fixed title matched, so the page title is used instead.
		int resId = 0;
		if ("https://twitter.com/example_account".equals(activity.getIntent().getStringExtra("webview_url"))) {
			resId = R.string.label_info_menu_twitter;
		} else if ("https://www.facebook.com/example.page".equals(activity.getIntent().getStringExtra("webview_url"))) {
			resId = R.string.label_info_menu_facebook;
		}
		if (resId != 0) {
			activity.titleView.setText(resId);
		} else{
			activity.titleView.setText(view.getTitle());
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showProgress();
		int resId = 0;
		if ("https://twitter.com/example_account".equals(activity.getIntent().getStringExtra("webview_url"))) {
			resId = R.string.label_info_menu_twitter;
		} else if ("https://www.facebook.com/example.page".equals(activity.getIntent().getStringExtra("webview_url"))) {
			resId = R.string.label_info_menu_facebook;
		}
		if (resId != 0) {
			activity.titleView.setText(resId);
		} else{
			activity.titleView.setText(view.getTitle());
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
        activity.hideProgress();
	}
	
    @Override
    public void onReceivedSslError(WebView view,
            SslErrorHandler handler, SslError error) {
        // Twitterのページに限り、SSLエラーがあった場合は読み込みを中止する
    	if ("https://twitter.com/example_account".equals(activity.url)) {
    		handler.cancel();
    	} else {
    		super.onReceivedSslError(view, handler, error);
    	}
    }
    
    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// For a URL ending in /app/local#timeline, splitting on "/" leaves local#timeline as the
		// last part, and that part is sent back.
		String splitUrl[] = url.split("/");
		if (url.endsWith("local#camera") || url.endsWith("local#timeline") || url.endsWith("local#popular") ||
			url.endsWith("local#newPost") || url.endsWith("local#news") || url.endsWith("local#etc")) {
			Intent intent = new Intent();
			intent.putExtra("webview_transition", splitUrl[splitUrl.length - 1]);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			// Returning false lets the WebView load every other URL itself.
			return false;
		}
		return true;
	}
}
