/*
 * Shows a welcome web page in a WebView and lets the user close it to go home. On each resume, a
 * user already registered for SNS has the activity stack cleared. Otherwise the page is loaded
 * when the network is available, or an error dialog is shown when it is not. Whether the first
 * welcome has been completed decides the page path and whether the close button and bottom bar are
 * shown. mInfo is set in onCreateViewExec, so getWelcomeUrl and closeFragment depend on the view
 * having been built first.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;

import calvizo.core.http.AppUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsWelcomeFragment extends CommonFragment {
	private WebView webView;
	static final String TAG =  SnsWelcomeFragment.class.getSimpleName();
	public static final String FROM_MORE_MENU = "from_more_menu";
	UserInfoManager mInfo;

	private static final String URL_SUFFIX_LOGIN = "#login";
	private static final String URL_SUFFIX_TERMS = "#terms";
	private static final String URL_SUFFIX_CAMERA = "#camera";
	private static final String URL_SUFFIX_GO = "#go";
	/**
	 * Tag shared by showDialog and both dismiss paths, so the same dialog entry is found again
	 * when it is closed.
	 */
	private static final String DIALOG_TAG_PAGE_ERROR = "page_error";

	/** ページ読み込み失敗 */
	final Dialog createWelcomePageErrDialog() {
		// The no-title feature is requested before setContentView, because window features cannot
		// be requested after content is set.
		Dialog dialog =  new Dialog(getActivityNotNull());
		Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_alert);

        // The shared alert layout contains a checkbox that this message does not use, so it is
        // removed from the layout.
        dialog.findViewById(R.id.dialog_checkbox).setVisibility(View.GONE);
        ((TextView)dialog.findViewById(R.id.dialog_msg)).setText(getStringSafety(R.string.sns_welcome_page_load_error));
        Button ok = (Button)dialog.findViewById(R.id.btn_ok);
        ok.setText(R.string.common_ok);
        ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog(DIALOG_TAG_PAGE_ERROR);
			}
		});
        // Back-cancel is dismissed through the same tag as the OK button.
        dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dismissDialog(DIALOG_TAG_PAGE_ERROR);
			}
		});

        return dialog;
	}

	/**
	 * Picks the base by build type and the page by welcome state, then adds the device language,
	 * e.g. "?locale=ja" when the default locale is Japanese.
	 */
	private String getWelcomeUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(ConfigUtil.isDebug() ? "https://dev.photoapp.example/" : "https://photoapp.example/");
		if(mInfo.isCompleteWelcomeFirst()){
			sb.append("welcome/index2.html");
		}else{
			sb.append("initial/index2.html");
		}
		sb.append("?locale=").append(Locale.getDefault().getLanguage());
		Logger.debug(TAG, "getWelcomeUrl=%s", sb);
		return sb.toString();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInfo = UserInfoManager.getInstance(getActivityNotNull());
		View view = inflater.inflate(R.layout.sns_fragment_welcome, container, false);

        webView =(WebView)view.findViewById(R.id.webview);
        webView.setVerticalScrollbarOverlay(true);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled and the cache is bypassed, so each load fetches the page again.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // ファーストビューを広く表示する
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Returning true for every URL keeps the WebView on the loaded page: tapped links do not
        // navigate it.
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
        		return true;
        	}

        });

        View close = (View)view.findViewById(R.id.button_close);
        View bottom = (View)view.findViewById(R.id.sns_fragment_welcome_bottom);

        if(mInfo.isCompleteWelcomeFirst()){
        	// 閉じるボタン表示
            close.setOnClickListener(this);

        }else{
        	// 閉じるボタン非表示
        	close.setVisibility(View.INVISIBLE);
        	// INVISIBLE keeps the close button's space in the layout, while GONE removes the
        	// bottom bar's space.
        	bottom.setVisibility(View.GONE);
        }

		return view;
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {}

	final void login() {
		// ログイン画面へ遷移
		nextFragment(new SnsMailAddressLoginFragment());
	}

	/** ファーストビューを閉じる */
	final void closeFragment() {
		try {
			SnsWelcomeActivity activity = (SnsWelcomeActivity) getActivityNotNull();
			// Before the first welcome is completed, closing starts the home activity first; in
			// both cases the stack is then cleared.
			if(!mInfo.isCompleteWelcomeFirst()){
				activity.startHomeActivity();
			}

			if(activity != null){
				activity.clearStack();
			}
		} catch (calvizo.core.exception.CoreException e) {
		    Logger.logException(e);
		}
	}

	@Override
	protected void onClickExec(View v) {
		int id = v.getId();
		if(id == R.id.button_close){
			closeFragment();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("onPause");
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			dismissTabWidget();
			// Registered users skip the page entirely and the stack is cleared.
			if(UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()){
				((CommonFragmentActivity)getActivityNotNull()).clearStack();
			}else{
				if(AppUtils.isNetworkAvailable(getActivityNotNull())){
		        	// 通信可能な場合はページを読み込む
			        webView.loadUrl(getWelcomeUrl());
				}else{
		        	// 通信できない場合はエラーダイアログを表示
					Dialog dlg = createWelcomePageErrDialog();
					// Shown under DIALOG_TAG_PAGE_ERROR so that the OK and cancel handlers can
					// dismiss it.
					showDialog(dlg, DIALOG_TAG_PAGE_ERROR);
		        }
			}
		} catch (calvizo.core.exception.CoreException e) {
		    Logger.logException(e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug("onStop");
	}
}
