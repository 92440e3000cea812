/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, choosing the Japanese page or
 * the default page from the device locale. createFragment stores a header type in the arguments,
 * and onCreateViewExec reads it before init, which styles the header with it and loads the page.
 * The back button leaves through prev().
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;

@SuppressLint("InflateParams") public class SnsPrivacyPolicyFragment extends CommonFragment {

	private static final String BUNDLE_KEY_HEADER_TYPE = "HEADER_TYPE";
	private RelativeLayout headerLayout;
	private ImageView headerButton;
	private TextView headerText;
	private View headerRightButton;

	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int headerType;
	WebView web;

	public static SnsPrivacyPolicyFragment createFragment(int headerType) {
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_HEADER_TYPE, headerType);

		SnsPrivacyPolicyFragment fragment = new SnsPrivacyPolicyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Compares only the language of the default locale, so any Japanese locale gets policy_ja.html
	 * and every other language gets policy.html.
	 */
	private String getPolicyUrl() {

		String url;

		if (Locale.getDefault().getLanguage()
				.equals(Locale.JAPANESE.getLanguage())) {
			url = "file:///android_asset/rules/policy_ja.html";
		} else {
			url = "file:///android_asset/rules/policy.html";
		}

		return url;
	}

	/**
	 * 初期化
	 * @param view
	 */
	private void init(View view) {
		headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
		headerButton = (ImageView) view.findViewById(R.id.back_btn);
		headerText = (TextView) view.findViewById(R.id.header_text);
		headerButton.setOnClickListener(this);

		headerRightButton = view.findViewById(R.id.sns_rignt_button);

		changeHeaderStyle(headerType, headerLayout, headerButton, headerText,
				headerRightButton);

		web = (WebView) view.findViewById(R.id.web_wv);
		web.setVerticalScrollbarOverlay(true);

		WebSettings webSettings = web.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		// Returning false leaves every key event, including back, to the default handling.
		web.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// Setting any WebViewClient keeps link navigation inside this WebView instead of handing
		// it to another app; the page-finished hook does nothing.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		web.loadUrl(getPolicyUrl());
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			headerType = bundle.getInt(BUNDLE_KEY_HEADER_TYPE);
		}

		// With a null root, the layout's own root layout params are not applied; the InflateParams
		// lint warning is suppressed on the class for this call.
		View rootView = inflater.inflate(R.layout.sns_privacy_policy_fragment,
				null);

		init(rootView);

		return rootView;
	}

	@Override
	protected void onClickExec(View view) {
		// Only the back button uses this fragment as its click listener here; any other id does
		// nothing.
		switch(view.getId()) {
		case R.id.back_btn:
			prev();
			break;
		}
	}
}
