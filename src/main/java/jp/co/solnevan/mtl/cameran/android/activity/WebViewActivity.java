/*
 * Screen that shows one URL from the intent in a WebView with JavaScript and DOM storage enabled.
 * Back steps through the page history first and closes the screen only when there is none, with
 * the close animation chosen by the webview_close_type extra. On destroy the WebView is detached
 * and cleared before it is destroyed, and onStart sets a fixed title for two known URLs.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    String url;
    private WebView webView;
    private int closeType;
    TextView titleView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.webview_activity);
        finishOnBack = true;

        url = getIntent().getStringExtra("webview_url");
        closeType = getIntent().getIntExtra("webview_close_type", 0);
        int showType = getIntent().getIntExtra("webview_btn_type", 0);

        titleView = (TextView) findViewById(R.id.webview_activity_title_textview);
        // The title starts empty; onStart fills it only for the two known URLs.
        titleView.setText(null);

        Logger.debug(getClass().getSimpleName(), "URL:" + url);
        // With an empty or missing URL no WebView is set up and webView stays null, which the back
        // handlers and onDestroy allow for.
        if (StringUtils.isNotEmpty(url)) {
            webView = (WebView) findViewById(R.id.webview);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setWebViewClient(new WebViewPageClient(this));
            webView.loadUrl(url);
        }

        ImageView backBtn = (ImageView) findViewById(R.id.webview_activity_back_button);
        // Button type 1 swaps in the close icon; any other value keeps the layout's icon.
        if (showType == 1) {
            backBtn.setImageResource(R.drawable.selector_btn_close);
        }
        backBtn.setOnClickListener(this);
    }

    @Override
    public boolean onBackKey(KeyEvent event) {
        // Always reports the key as handled, so the base class's finishOnBack path is never
        // reached from here.
        if (webView == null || !webView.canGoBack()) {
            finish();
            applyCloseAnimation();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Mirrors onBackKey for back presses, but closing here uses the default finish without
        // applyCloseAnimation.
        if (webView == null || !webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    private void applyCloseAnimation() {
        // Close type 0 slides the screen out to the right, 1 slides it down; any other value keeps
        // the default transition.
        if (closeType == 0) {
            overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
        } else if (closeType == 1) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.webview_activity_back_button == id) {
            finish();
            applyCloseAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Clients are removed before destroy so no further callbacks reach this activity.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);

            unregisterForContextMenu(webView);
            webView.destroy();
        }
        // Cleared even when already null, so later code sees no WebView.
        webView = null;

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        int id = -1;
        // Compares the raw intent extra with two fixed URLs; only an exact match gets a title.
        if("https://twitter.com/example_photo_app".equals(getIntent().getStringExtra("webview_url"))){
            id = R.string.label_info_menu_twitter;
        }else if ("https://www.facebook.com/example.photo.app".equals(getIntent().getStringExtra("webview_url"))){
            id = R.string.label_info_menu_facebook;
        }
        if(id >= 0){
            titleView.setText(id);
        }
    }
}
