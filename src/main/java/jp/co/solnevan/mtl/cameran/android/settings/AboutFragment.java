/*
 * Shows an in-app web page about the app inside a WebView under a back/close header.
 * createContentView inflates the layout, and setupWebView configures the header and the WebView,
 * installs AboutKeyListener and AboutWebViewClient, then loads the URL built by onLoginSuccess.
 * Back navigation, from either the header button in onViewReady or the hardware key in
 * AboutKeyListener, first steps back through the WebView history and only otherwise falls back to
 * popBackStackSafely or showErrorAndClose.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.UrlBuilderFactory;

public class AboutFragment extends CommonFragment {
	static final String TAG = AboutFragment.class.getSimpleName();
	/**
	 * Package-private so AboutKeyListener can drive back navigation. It is assigned in
	 * setupWebView, so it stays null until createContentView has run.
	 */
	WebView webView;
	
	/**
	 * Builds the page URL by appending version (the app version name) and locale (the default
	 * locale's language code, e.g. "ja" on a Japanese device) as query parameters. Both try blocks
	 * swallow failures: a failed version lookup still builds the URL, and a failed build returns
	 * the base URL unchanged.
	 */
	private String onLoginSuccess() {
		String url = "http://app.example/staff_credit/";
		String appVersion = "";
		try {
			appVersion = AppUtils.getVersionName(requireActivity().getApplicationContext());
		} catch (Exception e) {
		}
		
		String locale = Locale.getDefault().getLanguage();
		
		try {
			url = UrlBuilderFactory.newBuilder(url).addParameter("version", appVersion).addParameter("locale", locale).build();
		} catch (Exception e) {
		}
		
		return url;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(View view) {
		// ヘッダ設定
		view.findViewById(R.id.back_btn_imageview).setOnClickListener(this);
		view.findViewById(R.id.left_close_btn_imageview).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.right_close_btn_imageview).setVisibility(View.INVISIBLE);
		TextView title = (TextView) view.findViewById(R.id.common_back_close_header_layout_title_textview);
		title.setText(R.string.label_support_menu_about_app);
		title.setVisibility(View.VISIBLE);
		
		// WebView設定
		this.webView = (WebView) view.findViewById(R.id.setting_about_webview);
		// Wide viewport plus overview mode lets a page wider than the screen be zoomed out to fit
		// its width.
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE fetches the page from the network on every load rather than from the
		// WebView cache.
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		// Both listeners are installed before loadUrl so that the first load's page callbacks
		// already reach AboutWebViewClient.
		this.webView.setOnKeyListener(new AboutKeyListener(this));
		this.webView.setWebViewClient(new AboutWebViewClient(this));
		this.webView.loadUrl(onLoginSuccess());
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("onCreateViewExec");
		// 初期化
		View view = inflater.inflate(R.layout.setting_about_fragment_layout, container, false);
		setupWebView(view);
		return view;
	}
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onViewReady(View v) throws CoreException {
		// クリックされたボタンが何かを調べる
		switch (v.getId()) {
		case R.id.back_btn_imageview:
			// Web history is consumed first; the fragment is popped only when the WebView has
			// nothing to go back to. The cast requires the host activity to be a BaseSnsActivity.
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				((BaseSnsActivity) requireActivity()).popBackStackSafely();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hideTabBar();
	}
}
