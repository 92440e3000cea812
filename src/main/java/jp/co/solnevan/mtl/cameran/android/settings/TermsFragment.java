/*
 * Shows the terms of use page in a WebView below a configurable back/close header. newInstance
 * stores a header type in the arguments, and createContentView reads it into headerType before
 * setupViews styles the header and configures and loads the WebView. Back presses, from the header
 * button in onViewReady or from the hardware key through TermsKeyListener, first step back through
 * the WebView history and only then leave the screen. onDestroy tears the WebView down.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.WebUrls;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * 利用規約ページクラス
 *
 */
public class TermsFragment extends CommonFragment {

	static final String TAG = TermsFragment.class.getSimpleName();

	/**
	 * Read from the HEADER_TYPE argument; it stays 0 when no arguments were set, and it is also
	 * read by TermsKeyListener.
	 */
	int headerType;

	/** 戻りタイトル */
	TextView titleView;

	/**
	 * The header type travels in the arguments bundle so that createContentView can read it back.
	 */
	public static TermsFragment newInstance(int headerType) {
		TermsFragment fragment = new TermsFragment();
		Bundle args = new Bundle();
		args.putInt("HEADER_TYPE", headerType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the terms URL only. On API 11 and above the language goes into the locale query, for
	 * example sp_terms.html?locale=ja. Below API 11, ja selects sp_terms.html and any other
	 * language selects en/sp_terms.html.
	 */
	private String onLoginSuccess() {
		String url = "";
		if(Build.VERSION.SDK_INT >= 11){
			url = WebUrls.getFormattedWebUrl("sp_terms.html?locale=%s", DeviceUtil.getLanguage2(getActivity()));
		}else{
			String lang = DeviceUtil.getLanguage2(getActivity());
			if ("ja".equals(lang)) {
				url = WebUrls.getWebUrl("sp_terms.html");

			} else {
				url = WebUrls.getWebUrl("en/sp_terms.html");

			}
		}

		return url;
	}

	/** 戻るボタン */
	ImageView backButton;

	WebView webView;

	private void setupViews(View v) {
		backButton = (ImageView) v.findViewById(R.id.back_btn_imageview);
		backButton.setOnClickListener(this);
		v.findViewById(R.id.right_close_btn_imageview).setVisibility(View.INVISIBLE);

		titleView = (TextView) v.findViewById(R.id.common_back_close_header_layout_title_textview);
		titleView.setText(R.string.label_support_menu_terms);

		RelativeLayout headerLayout = (RelativeLayout) v.findViewById(R.id.header_area);
		ImageView closeButton = (ImageView) v.findViewById(R.id.right_close_btn_imageview);
		// Depends on headerType having been read from the arguments, which createContentView does
		// before calling setupViews.
		applyHeaderStyle(headerType, headerLayout, backButton, titleView, closeButton);

		// 利用規約のhtmlを表示するwebView
		webView = (WebView) v.findViewById(R.id.rules_webview);

		// JavaScript is enabled only on the same API levels that receive the locale-parameter URL.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
		webView.getSettings().setDomStorageEnabled(true);
		// エンコード
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		// ズームコントロール
		webView.getSettings().setBuiltInZoomControls(true);

		// スクロールバーはWebViewの内側に表示
		webView.setVerticalScrollbarOverlay(true);

		// TermsLongClickListener returns true, consuming any long press that reaches it.
		webView.setOnLongClickListener(new TermsLongClickListener(this));

		// リンクの長押しを無効にする
		webView.setLongClickable(false);

		// TermsKeyListener consumes every key and reacts only to the release of the back key.
		webView.setOnKeyListener(new TermsKeyListener(this));

		// The client is attached before loadUrl, so it also receives the first page load.
		webView.setWebViewClient(new SupportWebViewClient(this));

		String loginSuccessUrl = onLoginSuccess();
		webView.loadUrl(loginSuccessUrl);

	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rules_fragment_layout, container, false);
		Bundle argument = getArguments();
		if (argument != null) {
			headerType = argument.getInt("HEADER_TYPE");
		}

		setupViews(rootView);
		return rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		Logger.debug("onCreateExec");
	}

	@Override
	protected void onViewReady(View v) throws CoreException {

		switch (v.getId()) {

			case R.id.back_btn_imageview: {
				// Stepping back inside the WebView restores the terms title and close button; only
				// with no history left does the host activity go back or finish.
				if (webView.canGoBack()) {
					webView.goBack();
					titleView.setText(R.string.label_support_menu_terms);
					applyCloseButton(headerType, backButton);
				} else {
					BaseSnsActivity activity = (BaseSnsActivity) requireActivity();
					activity.goBackOrFinish();
				}
			}
			break;
		}
	}



	@Override
	public void onDestroy() {
		// Clients are detached and caches cleared before destroy(); the null check covers a view
		// that was never created.
		if(webView != null){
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


	@Override
	public void onResume() {
		super.onResume();
		// Hides the tab bar each time the screen resumes.
		hideTabBar();
	}
}
