/*
 * Full-screen translucent dialog that hosts the Twitter OAuth sign-in page in a WebView with a
 * close button, and reports the outcome through a FacebookLoginListener. onCreate builds the
 * layout, creates a Twitter4J client from the app's consumer key and secret, and starts a
 * TwitterRequestTokenTask. Helper classes in this package use the package-visible fields directly;
 * for example, TwitterLoginTask replaces twitter and writes through userStore. Cancelling the
 * dialog or tapping the close button calls callback.onCancel, and stopping the dialog clears
 * WebView session cookies.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsAuthConfig;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import calvizo.core.exception.CoreException;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAuthDialog extends Dialog implements DialogInterface.OnCancelListener {

	/**
	 * Log tag, also used by TwitterLoginTask.
	 */
	static final String tag = TwitterAuthDialog.class.getSimpleName();
	/**
	 * A single static MATCH_PARENT params object, shared by every WebView this class creates.
	 */
	static final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/** OAuthのURL表示に使うWebView */
	WebView webView;
	/** 閉じるボタン */
    ImageView closeButton;
    /** コンテントレイアウト */
    FrameLayout contentLayout;
    /** ユーザーストア　ユーザーデータ保存 */
    UserStore userStore;
    String accessToken;
    /** Twitterの認証をするにあたっての担当クラス */
    Twitter twitter;
    /** 認証結果を受け取るコールバック */
    FacebookLoginListener callback;
    /** ロードINGを表示するダイアログ */
    ProgressDialog progressDialog;


    /**
     * コンストラクタ
     * @param context
     * @param accessToken
     * @param callback
     */
    public TwitterAuthDialog(Context context, String accessToken, FacebookLoginListener callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Registers the dialog as its own cancel listener, so every cancel reaches
        // callback.onCancel.
        super.setOnCancelListener(this);
        this.accessToken = accessToken;
        this.callback = callback;
        // Fetched once here; TwitterLoginTask later writes the fetched profile into it.
        this.userStore = UserStore.getInstance(getContext());
    }

    /** WebViewのセットアップをする */
    @SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(int padding) {
        // The WebView sits in a padded container. The close button is added to the same
        // FrameLayout afterwards, so it is drawn above that padding.
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webView = new WebView(getContext());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Page loading events go to a TwitterWebViewClient, which is given this dialog.
        webView.setWebViewClient(new TwitterWebViewClient(this));
        // JavaScript is enabled for the sign-in page, and the related lint warning is suppressed
        // on this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(layoutParams);
        webView.setVisibility(View.INVISIBLE);

        // セキュリティ対策=パスワード保存ダイアログを抑止
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        // The padding is half the close icon's width on every side; a 60 px wide icon gives 30 px.
        webViewContainer.setPadding(padding, padding, padding, padding);
        webViewContainer.addView(webView);
        contentLayout.addView(webViewContainer);
    }

    /** 閉じるボタンのセットアップをする */
    private void setupCloseButton() {
        closeButton = new ImageView(getContext());
        // A tap cancels through the callback and then dismisses, which matches the outcome of a
        // dialog cancel.
        closeButton.setOnClickListener(new DialogCloseClickListener(this));
        closeButton.setImageResource(R.drawable.btn_dialog_close);

        // 非表示にする
        closeButton.setVisibility(View.INVISIBLE);
    }

    //// ------------------------------------------------------------------
    //// コールバック群
    //// ------------------------------------------------------------------

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // メイン処理
        try {
            // The progress dialog is created and configured here but is not shown in this method.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Loading...");

            // The window feature must be requested before any content is added, so this precedes
            // addContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            contentLayout = new FrameLayout(getContext());
            setupCloseButton();
            // Order matters here: contentLayout must already exist, and setupCloseButton must run
            // first, because the padding is read from the close icon's drawable.
            setupWebView(closeButton.getDrawable().getIntrinsicWidth() / 2);
            // Added after the WebView container, so the button is drawn on top of it.
            contentLayout.addView(
                    closeButton,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    );
            addContentView(
                    contentLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    );

         // Twitter4JのTwitterインスタンスを取得
            ConfigurationBuilder builder = new ConfigurationBuilder()
                    .setOAuthConsumerKey(SnsAuthConfig.getAuthKey())
                    .setOAuthConsumerSecret(SnsAuthConfig.getAuthSecret());
            Configuration config = builder.build();
            TwitterFactory factory = new TwitterFactory(config);
            // This client holds only the consumer credentials; TwitterLoginTask later replaces it
            // with one that also holds the access token.
            twitter = factory.getInstance();
            // Taskの作成と実行
            TwitterRequestTokenTask task = new TwitterRequestTokenTask(this);
            // Runs asynchronously, so onCreate returns before any network result arrives.
            task.execute();

        } catch (CoreException e) {
        	// Only a CoreException is caught. It is logged, and any step after the one that
        	// failed, including starting the task, is skipped.
        	Logger.error(e);
        }
    }

    @Override
    public void onStop() {
        // Session cookies are cleared every time the dialog stops, while setAcceptCookie(true)
        // leaves cookies enabled for later loads.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        super.onStop();
    }
}
