package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * WebViewClient instance that fires callback when user clicked on one of the links
 *
 */
class UrlInterceptingClient extends WebViewClient {

	/**
	 * Every link click is sent to owner.listener, if one is set. Returning true keeps the WebView
	 * from navigating itself.
	 */
	final NoticeListAdapter owner;
	
	UrlInterceptingClient(NoticeListAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.info(NoticeListAdapter.TAG, "shouldOverrideUrlLoading url:" + url);
		if (owner.listener != null) {
			owner.listener.onIdentifierResult(url);
		}
		return true;
	}

}
