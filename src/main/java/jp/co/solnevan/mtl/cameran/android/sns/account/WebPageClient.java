/*
 * WebViewClient for WebViewFragment that keeps the header title, the footer navigation buttons and
 * the progress indicator in step with page loads, and filters link taps. A tapped link is blocked
 * with a message when the network is down. Otherwise it is logged as a tracking event with its
 * last path segment and, if it is a mailto link, opened as a feedback mail intent; other links
 * fall through to the default handling.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

class WebPageClient extends WebViewClient {
	
	final WebViewFragment owner;
	
	WebPageClient(WebViewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// A title passed in by the fragment wins; otherwise the loaded page's own title replaces
		// the URL that onPageStarted showed.
		owner.titleText.setText(StringUtils.isNotEmpty(owner.title) ? owner.title : view.getTitle());
		
		// Back and forward history can change with each load, so the footer buttons are refreshed
		// here.
		owner.updateNavigationButtons();
		
		owner.dismissProgress();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		owner.titleText.setText(StringUtils.isNotEmpty(owner.title) ? owner.title : url);

		owner.hideHeaderProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		// Progress is dismissed here as well as in onPageFinished, so a failed load also clears
		// it.
		owner.dismissProgress();
	}

	// 自分のWebViewでURLを開くようにする（デフォルトブラウザや別アプリで立ち上がるのを防ぐ）
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Logger.logDebug(WebViewFragment.TAG, "shouldOverrideUrlLoading url=%s", url);

		// ネットワーク不可能トースト
		try {
			if (!AppUtils.isNetworkAvailable(owner.requireActivity().getApplicationContext())) {
				LayoutUtil.setContentLayout(owner.requireActivity(), R.string.msg_sns_welcome_page_error);
				// Returning true consumes the link, so nothing is loaded while offline; a
				// CoreException from the check is ignored and the link is handled as if online.
				return true;
			}
		} catch (CoreException e) {}

		Map<LogParam, String> paramMap = new LinkedHashMap<LogParam, String>();
		// For example, a URL ending in /news/42 gives contents_id 42.
		String contentsId = Uri.parse(url).getLastPathSegment();
		paramMap.put(LogParam.contents_id, contentsId);

		FragmentActivity activity = owner.getActivity();
		// Without an attached activity, neither the event nor the mailto handling runs, so a
		// mailto link then reaches the default handling.
		if (activity != null) {
			EventTracker.trackEventWithOptions(owner.getActivity(), 3790, paramMap);
			// Mailto links open the
			// feedback mail intent instead of loading.
			if (url.startsWith("mailto:")) {
				Intent intent = MailUtils.createFeedbackIntent(activity);
				owner.startActivity(intent);
				return true;
			}
		}

		// The base WebViewClient returns false here, which lets this WebView load the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
