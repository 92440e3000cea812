/*
 * Shows the privacy policy from a bundled HTML asset in a WebView: the Japanese file when the
 * default locale's language is Japanese, the general file otherwise. newInstance stores a header
 * type, which createContentView reads before building the views so applyHeaderStyle can style the
 * header. The close button reaches onViewReady and closes the dialog; PrivacyPolicyKeyListener
 * maps the back key to WebView history and then to closing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;

@SuppressLint("InflateParams")
public class PrivacyPolicyFragment extends CommonFragment {

	private RelativeLayout headerLayout;
	private ImageView closeButton;
	private TextView headerTitle;
	private View dummyView;

	private int headerType;

	/**
	 * Package-private so PrivacyPolicyKeyListener can check and walk back its history.
	 */
	WebView webView;
	
	private String getPolicyUrl(){
		Locale locale = Locale.getDefault();
		// Only the language code is compared, so e.g. ja_JP and plain ja both get the Japanese
		// file.
		if(locale.getLanguage().equals(Locale.JAPANESE.getLanguage())){
			return "file:///android_asset/rules/policy_ja.html";
		} else {
			return "file:///android_asset/rules/policy.html";
		}
	}

	public static PrivacyPolicyFragment newInstance(int showType) {
		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("HEADER_TYPE", showType);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initViews(View view) {

		headerLayout = (RelativeLayout) view.findViewById(R.id.welcome_header);
		closeButton = (ImageView) view.findViewById(R.id.sns_privacy_policy_close_btn_imageview);
		headerTitle = (TextView) view.findViewById(R.id.sns_header_text);
		closeButton.setOnClickListener(this);

		dummyView = (View) view.findViewById(R.id.dummy);

		// applyHeaderStyle is inherited and uses headerType, so createContentView must have read
		// the argument first.
		applyHeaderStyle(headerType, headerLayout, closeButton, headerTitle, dummyView);

		webView = (WebView) view.findViewById(R.id.webview);
		webView.setVerticalScrollbarOverlay(true);

		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		// Pages are not cached, so each open loads the file again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		webView.setOnKeyListener(new PrivacyPolicyKeyListener(this));
		webView.setWebViewClient(new PrivacyPolicyWebViewClient(this));
		webView.loadUrl(getPolicyUrl());
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments headerType keeps its default of 0.
			headerType = bundle.getInt("HEADER_TYPE");
		}

		// Inflated with no parent, which the class-level SuppressLint covers.
		View view = inflater.inflate(R.layout.sns_privacy_policy_fragment_layout, null);
		initViews(view);
		return view;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
	}

	@Override
	protected void onViewReady(View content) {

		int clickId = content.getId();
		switch (clickId) {
		case R.id.sns_privacy_policy_close_btn_imageview:
			closeDialogFragment();
			break;
		}
	}
}
