/*
 * Full-screen translucent dialog that runs a Twitter OAuth sign-in in an embedded WebView and
 * reports the outcome through an AbstractSnsManager$AuthCallback. onCreate builds the layout and a
 * twitter4j client holding only the consumer credentials, then starts PreTask to load the
 * authorization page. TwWebViewClient treats a URL beginning with mUrl as the callback and passes
 * its oauth_verifier to PostTask, which gets the access token and chains to GetTwitterUserInfo.
 * The three tasks keep no state of their own beyond what they are given, working on this dialog's
 * package-private fields instead.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager$AuthCallback;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;

public class TwitterDialog extends Dialog implements DialogInterface.OnCancelListener {

    private static final String OAUTH_VERIFIER = "oauth_verifier";
    public static final String SCREEN_NAME = "screen_name";
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    public static final String TOKEN_SECRET = "token_secret";
    static final String TAG = TwitterDialog.class.getSimpleName();
    /**
     * Static, so the same fill-parent params object is shared by every dialog instance's WebView.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Sent to Twitter as the OAuth callback and used as the prefix that TwWebViewClient matches,
     * so Twitter's redirect must begin with exactly this string.
     */
    String mUrl;
    AbstractSnsManager$AuthCallback authCallback;
    ImageView mCrossImage;
    FrameLayout mContent;
    WebView mWebView;
    /**
     * Starts as a consumer-only client and is replaced by an authenticated one in
     * GetTwitterUserInfo.
     */
    Twitter mTwitter;
    TwitterInfoManager infoManager;
    ProgressDialog mSpinner;

    public TwitterDialog(Context context, String url,
            AbstractSnsManager$AuthCallback authCallback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Cancelling the dialog, e.g. with the back key, therefore reaches authCallback.onCancel.
        super.setOnCancelListener(this);
        mUrl = url;
        this.authCallback = authCallback;
        infoManager = TwitterInfoManager.getInstance(getContext());
    }

    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismiss rather than cancel, so onCancel, and with it
                // authCallback.onCancel, does not run.
                TwitterDialog.this.dismiss();
            }
        });
        mCrossImage.setImageResource(2130837635);
        // Hidden until the first page finishes loading in onPageFinished.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterDialog.TwWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        // The same margin pads all four sides, so the cross image, added afterwards at the
        // FrameLayout's top-left, sits over the web view's corner.
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        authCallback.onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mSpinner = new ProgressDialog(getContext());
            mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSpinner.setMessage("Loading...");
            // Must be requested before addContentView below, since Android rejects window features
            // once content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContent = new FrameLayout(getContext());
            createCrossImage();
            // A cross 40 pixels wide gives 20 pixels of padding, so the web view's edge runs
            // through the middle of the cross.
            int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
            setUpWebView(crossWidth / 2);
            mContent.addView(mCrossImage, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addContentView(mContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // PreTask uses this client to get the request token, and PostTask exchanges the
            // verifier on the same instance.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            Configuration conf = builder
                    .setOAuthConsumerKey(jp.co.solnevan.mtl.cameran.android.constants.c.a())
                    .setOAuthConsumerSecret(jp.co.solnevan.mtl.cameran.android.constants.c.b()).build();
            TwitterFactory factory = new TwitterFactory(conf);
            mTwitter = factory.getInstance();
            new TwitterDialog$PreTask(this).execute();
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onStop() {
        // Removing session cookies keeps this session's web login cookies out of a later dialog's
        // WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeSessionCookie();
        super.onStop();
    }

    protected class TwWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The callback navigation is consumed and never loaded (true); any other URL returns
            // false and loads normally.
            if (url.startsWith(mUrl)) {
                // The callback URL carries the verifier needed for the access token.
                String verifier = Uri.parse(url).getQueryParameter(OAUTH_VERIFIER);
                new TwitterDialog$PostTask(TwitterDialog.this).execute(verifier);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, so the web view and close button only appear once
            // content has rendered.
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }
    }
}
