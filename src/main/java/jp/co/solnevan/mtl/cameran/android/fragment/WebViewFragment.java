/*
 * A general in-app browser screen. createFragment stores the URL, title and header type in the
 * arguments, and onCreateViewExec copies them into fields before calling init. init styles the
 * header through changeHeaderStyle, sets up the WebView and loads the URL. The hardware back key
 * and the left header button step back through the WebView history first; when that history is
 * empty, the left button leaves the screen through the activity's prev.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * WEBビュー フラグメント
 *
 *
 */
public class WebViewFragment extends CommonFragment {

    /** TAG */
    static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * These keys are private, so createFragment is the only way to fill in the arguments this
     * screen reads.
     */
    private static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_HEADER_TYPE = "BUNDLE_KEY_HEADER_TYPE";

    /** ビュー */
    private ImageView leftButton;
    private TextView titleView;
    private View rightButton;
    /** WEBビュー */
    WebView webView;

    private String url;//URL
    private String title;//タイトル
    /**
     * headerType is 0 when no argument was given, because both the field default and Bundle.getInt
     * give 0.
     */
    private int headerType;//ヘッダータイプ

    private RelativeLayout layout;

    /**
     * title and url are not read until onCreateViewExec, so they must be in the bundle before the
     * fragment is shown.
     */
    public static WebViewFragment createFragment(String url,String title,int headerType) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_URL, url);
        bundle.putString(BUNDLE_KEY_TITLE, title);
        bundle.putInt(BUNDLE_KEY_HEADER_TYPE, headerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初期化処理
     *
     * @param view ビュー
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(final View view) {

        // The header layout and its three views go to changeHeaderStyle together, so the style
        // chosen by headerType can apply to all of them.
        layout = (RelativeLayout)view.findViewById(R.id.webviewfragment_header);

        // 戻るボタン設定
        leftButton = (ImageView) view.findViewById(R.id.fragment_header_cameran_left_imageview);
        leftButton.setOnClickListener(this);


        // タイトル設定
        titleView = (TextView)view.findViewById(R.id.fragment_header_cameran_title);
        titleView.setText(title);

        // 右ボタン
        rightButton = view.findViewById(R.id.header_cameran_action_btn);

        // The title text is set before changeHeaderStyle is called, so the style is applied to a
        // view that already shows its text.
        changeHeaderStyle(headerType, layout, leftButton, titleView, rightButton);


        webView = (WebView)view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);//WebViewを画面幅にフィットさせる
            webSettings.setLoadWithOverviewMode(true);//読み込み時に表示を初期化する
        // Uses the same no-cache, JavaScript and zoom settings as the about screen.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);//ピンチアウトを可能にするか

        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN with back history is consumed; every other key event
                    // returns false and goes on to the activity.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack(); // バックキーが押されたらゴー・バック
                        return true;
                    }
                }
                return false;
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

    }


    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateViewExec");

        Bundle bundle = getArguments();
        // Without arguments, url and title keep their null defaults and headerType stays 0.
        if (null != bundle) {

            url = bundle.getString(BUNDLE_KEY_URL);
            // A null URL and an empty URL both end up as "".
            if(TextUtils.isEmpty(url)){
                url = "";
            }
            title = bundle.getString(BUNDLE_KEY_TITLE);
            if(TextUtils.isEmpty(title)){
                title = "";
            }
            headerType = bundle.getInt(BUNDLE_KEY_HEADER_TYPE);
        }

        // レイアウト
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // 初期化
        init(view);


        return view;

    }


    @Override
    protected void onClickExec(View v) {

        switch (v.getId()) {

            case R.id.fragment_header_cameran_left_imageview:// 後退

                /** ネイティブ側に戻る */
                if (!webView.canGoBack()){
                    // This screen leaves through the activity's prev, whereas the about screen
                    // uses prevFragment.
                    CommonFragmentActivity activity = (CommonFragmentActivity)getActivityNotNull();
                    activity.prev();
                } else {
                    /** html側に戻る */
                    webView.goBack();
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

        // The tab widget stays hidden while this screen is resumed.
        dismissTabWidget();
    }


    @Override
    protected void onCreateExec(Bundle savedInstanceState) {

    }



}
