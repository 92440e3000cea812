/*
 * Fragment that shows a URL in an embedded WebView, with a header title and back button and, when
 * requested, a footer with back, forward, reload and action-sheet buttons. The URL, title and
 * footer flag come from the fragment arguments read in onInitView, and createContentView uses them
 * to build the view and start the load. WebPageClient then updates the title, the footer buttons
 * and the progress as pages load. The action sheet calls back into onOpenInBrowser and onCopyUrl,
 * which act on the page currently shown, and on resume the fragment registers itself as
 * BaseSnsActivity's back handler.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.ActionSheetDialogFragment;
import jp.co.solnevan.mtl.cameran.android.settings.ActionSheetListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class WebViewFragment extends CommonFragment implements ActionSheetListener {
	
	static final String TAG = WebViewFragment.class.getSimpleName();

	private String url;

	/**
	 * These stay null when the footer is off, so updateNavigationButtons checks each for null.
	 */
	private ImageView prevButton, forwardButton;

	private WebView webView;

	private boolean showFooter;

	/**
	 * Package-private so WebPageClient can prefer it over the page title; when it is null or
	 * empty, the page's own title is shown.
	 */
	String title;

	TextView titleText;

	/**
	 * ClipData with a text/plain MIME type is the clipboard API from level 11 on; copyToClipboard
	 * covers older levels with the text ClipboardManager.
	 */
	@TargetApi(11)
	private void copyToClipboardApi11(Context context, String url) {
		// クリップボードに保存する場合
		android.content.ClipboardManager cm = (android.content.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData.Item item = new ClipData.Item(url);
		cm.setPrimaryClip(new ClipData("data", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item));
	}

	private void copyToClipboard(Context context, String url) {
		android.text.ClipboardManager cm = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(url);
	}
	
	final void updateNavigationButtons() {
		if (webView != null) {
			if (prevButton != null) {
				prevButton.setEnabled(webView.canGoBack());
			}
			if (forwardButton != null) {
				forwardButton.setEnabled(webView.canGoForward());
			}
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment_layout, container, false);
		view.findViewById(R.id.webview_header_btn).setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.webview_title_text);

		// Footer views are looked up and wired only when the key_footer argument asked for them.
		if (showFooter) {
			View footer = view.findViewById(R.id.webview_footer);
			footer.setVisibility(View.VISIBLE);
			prevButton = (ImageView) view.findViewById(R.id.webview_footer_prev);
			prevButton.setOnClickListener(this);
			forwardButton = (ImageView) view.findViewById(R.id.webview_footer_forward);
			forwardButton.setOnClickListener(this);

			ImageView reload = (ImageView) view.findViewById(R.id.webview_footer_reload);
			reload.setOnClickListener(this);

			ImageView actionSheet = (ImageView) view.findViewById(R.id.webview_footer_action_sheet);
			actionSheet.setOnClickListener(this);
			
			updateNavigationButtons();
		}

		this.webView = (WebView) view.findViewById(R.id.webview);

		webView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Pages are always loaded from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Wide viewport together with overview mode opens pages zoomed out to fit the screen
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// デフォルトブラウザや別アプリで立ち上がるのを抑制
		webView.setWebViewClient(new WebPageClient(this));

		// The WebViewClient is set before this call, so even the first load goes through
		// WebPageClient.
		webView.loadUrl(this.url);

		return view;
	}

	/**
	 * Steps back through page history and closes the screen only when there is no earlier page.
	 */
	public void goBack() {

		if (webView.canGoBack()) {
			webView.goBack();

		} else {
			showErrorAndClose();
		}
	}

	@Override
	public void onOpenInBrowser(int requestCode) {
		openUrl(webView.getUrl());
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {

		// Without arguments, url, title and showFooter keep their defaults of null, null and
		// false.
		if (getArguments() != null) {
			url = getArguments().getString("key_url");
			title = getArguments().getString("key_title");
			showFooter = getArguments().getBoolean("key_footer");
		}

	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onViewReady(View v) {

		switch (v.getId()) {
		case R.id.webview_header_btn:
			goBack();
			break;
		case R.id.webview_footer_prev:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.webview_footer_forward:
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.webview_footer_reload:
			if (webView != null) {
				webView.reload();
			}
			break;
		case R.id.webview_footer_action_sheet:
			try {
				// An empty Bundle is passed; the sheet's choices come back through
				// onOpenInBrowser, onCopyUrl and onCancel.
				Bundle args = new Bundle();
				ActionSheetDialogFragment.show(requireFragmentManager(), this, args);
			} catch (CoreException e) {
				Logger.logException(e);
			}
			break;
		}

	}

	@Override
	public void onCopyUrl(int requestCode) {
		Context context = getActivity().getApplicationContext();
		String url = webView.getUrl();
		// Level 11 and up use the ClipData API; older levels fall back to the text clipboard.
		if (Build.VERSION.SDK_INT >= 11) {
			copyToClipboardApi11(context, url);
		} else {
			copyToClipboard(context, url);
		}
	}
	
	@Override
	public void onCancel(int requestCode) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			super.hideTabBar();
			// The cast requires the host activity to be a BaseSnsActivity; registering on each
			// resume makes this fragment the back handler while it is shown.
			BaseSnsActivity activity = (BaseSnsActivity) requireActivity();
			activity.setBackHandler(this);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}
}
