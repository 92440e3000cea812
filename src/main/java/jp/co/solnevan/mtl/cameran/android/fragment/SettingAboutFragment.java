/*
 * Shows the staff credit web page inside a WebView, under a header whose action controls are
 * hidden and whose title is the about-app string. init builds the page URL from the app version
 * name and the device language, sets up the WebView and loads the page. The hardware back key and
 * the header back button both step back through the WebView history first. Only the header button,
 * once that history is empty, leaves the screen through the hosting activity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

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
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;
import calvizo.core.http.UrlBuilderFactory;

/**
 * このアプリについて フラグメント
 *
 *
 */
public class SettingAboutFragment extends CommonFragment {


    /** TAG */
    static final String TAG = SettingAboutFragment.class.getSimpleName();




    /** ビュー */
    private TextView titleView;
    /** WEBビュー */
    WebView webView;


    /**
     * クレジットURL取得
     */
    private String getStaffCreditUrl(){
        // Both the try branch and the catch branch below assign url.
        String url = null;
        String version = "";
        // If reading the version name throws, version stays empty, and that empty value is still
        // passed to appendParam.
        try { version = AppUtils.getVersionName(getActivityNotNull().getApplicationContext()); } catch (Exception e) {}
        // getLanguage gives only the language code, such as "ja", with no country part.
        String locale = Locale.getDefault().getLanguage();

        try {

            // With version name 3.1 and language ja, appendParam receives ("version", "3.1") and
            // then ("locale", "ja") on this base URL.
            url = UrlBuilderFactory.newBuilder("http://photoapp.example/staff_credit/").appendParam("version", version).appendParam("locale", locale).build();
        } catch (Exception e) {
            // Any failure while building falls back to the bare base URL, so the page still loads,
            // just without version and locale.
            url = "http://photoapp.example/staff_credit/";
        }

        return url;

    }





    /**
     * 初期化処理
     *
     * @param view ビュー
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(final View view) {

        // 戻るボタン設定
        View backButton = view.findViewById(R.id.headerBackImageView);
        // The fragment itself is the listener, and onClickExec handles the headerBackImageView id.
        backButton.setOnClickListener(this);

        // 追加ボタン設定
        View actionButton = view.findViewById(R.id.headerActionImageButton);
        actionButton.setVisibility(View.INVISIBLE);

        // 追加ボタン設定
        View actionContainer = view.findViewById(R.id.headerActionContainer);
        actionContainer.setVisibility(View.INVISIBLE);

        // タイトル設定
        titleView = (TextView)view.findViewById(R.id.headerTitleTextView);
        titleView.setText(R.string.support_td_about);
        titleView.setVisibility(View.VISIBLE);



        // webView is kept in a field because the key listener and onClickExec both read its
        // history after init returns.
        webView = (WebView)view.findViewById(2131362090);
        WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);//WebViewを画面幅にフィットさせる
            webSettings.setLoadWithOverviewMode(true);//読み込み時に表示を初期化する
        // LOAD_NO_CACHE fetches the page from the network on each load instead of reusing a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The SuppressLint annotation on init silences the lint warning for enabling JavaScript
        // here.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);//ピンチアウトを可能にするか

        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one press steps back once; the matching
                // ACTION_UP falls through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack(); // バックキーが押されたらゴー・バック
                        return true;
                    }
                }
                // Returning false when there is no history lets the back key go on to the
                // activity's normal handling.
                return false;
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getStaffCreditUrl());

    }


    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateViewExec");

        // レイアウト
        View view = inflater.inflate(R.layout.fragment_setting_about, container, false);

        // 初期化
        init(view);

        return view;

    }


    @Override
    protected void onClickExec(View v) {

        switch (v.getId()) {

            case R.id.headerBackImageView:// 後退

                // Webビューの後退
                if (webView.canGoBack()){
                    webView.goBack();
                }

                // フラグメントの消去
                else {
                    // The cast requires the hosting activity to be a CommonFragmentActivity; any
                    // other host throws ClassCastException here.
                    CommonFragmentActivity activity = (CommonFragmentActivity)getActivityNotNull();
                    activity.prevFragment();
                }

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

        // SupportFragment.onResume calls showTabWidget, so the tab widget follows whichever of the
        // two screens was resumed last.
        dismissTabWidget();

        trackPageView("このアプリについて一覧画面");
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {

    }



}
