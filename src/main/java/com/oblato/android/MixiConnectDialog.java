package com.oblato.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

public class MixiConnectDialog extends Dialog implements OnCancelListener {
	
	private String mUrl;
	private WebView mWebView;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
	private RelativeLayout mContent;
	private Handler mHandle;
	private Context context;
	private MixiCallback callback;


	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
    static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
    static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                     ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;

	/**
	 * The OnCancelListener is the dialog itself, so the back key (which cancels the dialog)
	 * reports onCancel to the callback, just as the close button does.
	 */
	public MixiConnectDialog(Context ctx, String url, MixiCallback callback) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        super.setOnCancelListener(this);
        this.context = ctx;
		mUrl = url;
        this.callback = callback;
	}

	/**
	 * Optional; when set, it gets a Message carrying the parsed callback values before onComplete
	 * runs.
	 */
	public void setHandler(Handler handle) {
		mHandle = handle;
	}

    /**
     * Builds the loading spinner, the close button and the web view.
     *
     * @param savedInstanceState Bundle The last saved instance state of the Dialog. May be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is built on the outer context rather than on this dialog, so it is shown as
        // a separate window above the dialog.
        mSpinner = new ProgressDialog(context);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // Must come before addContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new RelativeLayout(context);

        createCrossImage();
        // Half the close button's width becomes the padding around the web view, so the button
        // sits over its top-left corner; a 40px drawable gives 20px padding on every side.
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);
        // Added after the web view container with no layout rules, so RelativeLayout draws it on
        // top at the top-left corner.
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

    }

    /**
     * Creates the close button, hidden until the page has loaded.
     */
    private void createCrossImage() {
        mCrossImage = new ImageView(context);
        // Dismiss the dialog when user click on the 'x'
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the cancel itself, because dismiss(), unlike cancel(), does not fire the
                // OnCancelListener.
                callback.onCancel();
                MixiConnectDialog.this.dismiss();
            }
        });

        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.btn_mixi_dialog_close);
        mCrossImage.setImageDrawable(crossDrawable);
        // Made visible in onPageFinished, so the user cannot close the dialog before the first
        // page has loaded.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the web view, starts loading the url and adds it inside a padded container.
     *
     * @param margin int - The padding around the web view
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin) {
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new MixiConnectWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading begins here during onCreate, before the view is attached to the window.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        // Kept hidden until onPageFinished reveals it together with the close button.
        mWebView.setVisibility(View.INVISIBLE);
        RelativeLayout webViewContainer = new RelativeLayout(context);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onCancel();
    }

    /**
     * Watches page loads to detect login completion, cancellation and errors.
     */
    private class MixiConnectWebViewClient extends WebViewClient {
    	@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
	        // The error carries the description, code and failing URL; the dialog is dismissed
	        // right after the report.
	        callback.onError(new MixiConnectDialogError(description, errorCode, failingUrl));
	        MixiConnectDialog.this.dismiss();
	    }

    	/**
		 * onPageStarted.
		 *
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 *      java.lang.String, android.graphics.Bitmap)
		 */
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	super.onPageStarted(view, url, favicon);
	    	// Checked on page start, so the redirect is caught before its page is shown.
	    	if (isCallbackUrl(url)) {
	            //Login OK
	        	Bundle values = MixiConnectUtil.parseUrl(url);
	        	// The same Bundle goes both to the handler and to onComplete; the handler gets it
	        	// asynchronously, through its message queue.
	        	Message msg = new Message();
	        	msg.setData(values);
	        	if( mHandle != null ) {
	        		mHandle.sendMessage( msg );
	        	}
	            MixiConnectDialog.this.dismiss();
	            callback.onComplete(values);
	            // Stops the WebView from actually fetching the callback URL after the result has
	            // been taken from it.
	            view.stopLoading();
	    	} else if(url.startsWith("fbconnect://cancel")) {
	            //Login canceled
	            callback.onCancel();
	            MixiConnectDialog.this.dismiss();
	            view.stopLoading();
	        } else {
	            // Every other page start shows the spinner; onPageFinished dismisses it.
	            DialogUtil.show(mSpinner);
	        }
	    }

        private boolean isCallbackUrl(String url) {
            Uri uri = Uri.parse(url);
            return "http".equalsIgnoreCase(uri.getScheme())
                    && "app-callback.example".equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	mSpinner.dismiss();

            // Runs on every page finish; later pages just set the same values again.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }

    }
}
