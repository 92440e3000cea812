/*
 * Full-screen web page with a header. newInstance packs the URL, title and header type into
 * arguments; createContentView reads them back. setupViews then wires the header, configures the
 * WebView and starts loading the page. Both the header button and the back key step back through
 * page history first, and leave the screen only when no history remains. The header button leaves
 * through the host activity, which must be a BaseSnsActivity.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class WebViewFragment extends CommonFragment {
	static final String TAG = WebViewFragment.class.getSimpleName();

	private String url;
	private String title;
	private int headerType;

	// views
	private RelativeLayout headerLayout;
	private ImageView headerButton;
	private TextView titleView;
	private View dummyView;
	/**
	 * Package-visible so that WebViewKeyListener can drive history navigation.
	 */
	WebView webView;

	public static WebViewFragment newInstance(String url, String title, int headerType) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle arguments = new Bundle();
		arguments.putString("BUNDLE_KEY_URL", url);
		arguments.putString("BUNDLE_KEY_TITLE", title);
		// onCreateView hands headerType to applyHeaderStyle, which styles the header.
		arguments.putInt("BUNDLE_KEY_HEADER_TYPE", headerType);
		fragment.setArguments(arguments);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews(View root) {
		headerLayout = (RelativeLayout) root.findViewById(R.id.webview_header);
		headerButton = (ImageView) root.findViewById(R.id.webview_header_btn);
		headerButton.setOnClickListener(this);

		titleView = (TextView) root.findViewById(R.id.webview_title_text);
		titleView.setText(title);
		dummyView = root.findViewById(R.id.dummy);

		applyHeaderStyle(headerType, headerLayout, headerButton, titleView, dummyView);

		webView = (WebView) root.findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// Wide viewport together with overview mode lays the page out at its own width and zooms
		// out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// キャッシュを使用しない
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Javascriptを有効にする
		settings.setJavaScriptEnabled(true);
		// ズーム操作を可能にする
		settings.setBuiltInZoomControls(true);
		// The back-key listener and load callbacks are attached before loadUrl, so the first load
		// already reports to this fragment.
		webView.setOnKeyListener(new WebViewKeyListener(this));
		webView.setWebViewClient(new WebPageClient(this));
		// URLを読み込む
		webView.loadUrl(url);
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Logger.d("onCreateViewExec");
		Bundle arguments = getArguments();
		if (arguments != null) {
			url = arguments.getString("BUNDLE_KEY_URL");
			// Missing or empty values become empty strings, so the title view never shows null.
			if (TextUtils.isEmpty(url)) {
				url = "";
			}
			title = arguments.getString("BUNDLE_KEY_TITLE");
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			// getInt returns 0 when no header type was given.
			headerType = arguments.getInt("BUNDLE_KEY_HEADER_TYPE");
		}
		View root = inflater.inflate(R.layout.webview_fragment_layout, container, false);
		setupViews(root);
		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) { }

	@Override
	protected void onViewReady(View view) throws CoreException {
		switch (view.getId()) {
		case R.id.webview_header_btn:
			// Tries page history first; with no earlier page, the host activity decides whether to
			// go back or finish.
			if ( webView.canGoBack() ) {
				webView.goBack();
			}
			else {
				BaseSnsActivity activity = (BaseSnsActivity) requireActivity();
				activity.goBackOrFinish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the tab bar while the page is visible.
		hideTabBar();
	}

}
