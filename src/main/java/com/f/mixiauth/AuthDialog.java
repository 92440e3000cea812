/*
 * Shows the authorization page full screen in a dialog whose web view and close button stay hidden
 * until AuthWebViewClient finishes a page and reveals them. onCreate builds the close button
 * first, derives the web view padding from its image width, then layers a padded web view
 * container and the close button inside one RelativeLayout. The dialog cancels into its own
 * onCancel, so the back key reaches AuthListener.onCancel. The web client and close listener work
 * directly on the package-private fields listener, loadingDialog, container, webView, closeButton
 * and handler.
 */
package com.f.mixiauth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.cameran.android.R;

public class AuthDialog extends Dialog implements DialogInterface.OnCancelListener {
	
	static final float[] PADDING_SMALL = {20f, 60f};
	static final float[] PADDING_LARGE = {40f, 60f};
	static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
	);
	
	private String url;
	AuthListener listener;
	private Context context;
	WebView webView;
	ProgressDialog loadingDialog;
	ImageView closeButton;
	RelativeLayout container;
	Handler handler;
	
	public AuthDialog(Context context, String url, AuthListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Registering itself means a cancel, such as the back key, calls listener.onCancel; a
		// plain dismiss does not fire this listener.
		super.setOnCancelListener(this);
		this.context = context;
		this.url = url;
		this.listener = listener;
	}
	
	private void setupCloseButton() {
		closeButton = new ImageView(context);
		closeButton.setOnClickListener(new CloseClickListener(this));
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.btn_mixi_dialog_close);
		closeButton.setImageDrawable(drawable);
		// Hidden until AuthWebViewClient.onPageFinished, so it does not float over an empty page.
		closeButton.setVisibility(View.INVISIBLE);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(int margin) {
		webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new AuthWebViewClient(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The load starts here, before the view is attached to any layout, with JavaScript already
		// enabled.
		webView.loadUrl(url);
		webView.setLayoutParams(FULL_SCREEN_PARAMS);
		webView.setVisibility(View.INVISIBLE);
		RelativeLayout webViewContainer = new RelativeLayout(context);
		// Padding the wrapper by half the close button's width makes the button, placed at the
		// container's top-left, overhang the web view's corner by half its size.
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(webView);
		container.addView(webViewContainer);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		listener.onCancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here but shown by AuthWebViewClient when a mixi.jp page starts and dismissed
		// when a page finishes, so it must exist before the web view starts loading.
		loadingDialog = new ProgressDialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("Loading...");
		// Must come before addContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new RelativeLayout(context);
		setupCloseButton();
		// A 40-pixel-wide close image gives a 20-pixel margin on each side of the web view;
		// setupCloseButton must run first or closeButton would be null here.
		int margin = (closeButton.getDrawable().getIntrinsicWidth() / 2);
		setupWebView(margin);
		// Added after the web view container so it is drawn on top of it.
		container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
