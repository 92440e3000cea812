/*
 * Shows the inquiry page in a WebView scaled to fit the screen and reports the screen to analytics
 * on each start. The back key steps back through the page history before leaving, and the WebView
 * is torn down when the activity is destroyed.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * お問い合わせ画面
 */
public class InquiryActivity extends BaseActivity {

	private WebView webView = null;

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.act_inquiry);

        webView = (WebView) findViewById(R.id.act_inquiry_webview);
        // Wide viewport together with overview mode lets the page lay out at its own width and
        // then zoom out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl("http://support.example/contact/contact.html");
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.trackScreen(this, "お問い合わせ画面");
	}

	@Override
	public boolean onBackKey(KeyEvent event) {
		// Back first walks the WebView history; only when there is none does the key go to the
		// default handling.
		if(webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return dispatchKeyEventSuper(event);
	}


	@Override
	protected void onDestroy() {
		// Clients are detached and history, form data and cache are cleared before destroy(). The
		// field is then nulled so the null check in onBackKey skips it.
		if (webView != null) {
	        webView.setWebChromeClient(null);
	        webView.setWebViewClient(null);
	        webView.clearHistory();
	        webView.clearFormData();
	        webView.clearCache(true);
	        unregisterForContextMenu(webView);
			webView.destroy();
		}
		webView = null;

		super.onDestroy();
	}
}
