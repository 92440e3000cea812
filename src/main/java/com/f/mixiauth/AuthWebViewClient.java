/*
 * Watches each navigation in the authorization dialog and decides, by URL prefix and host, whether
 * the flow has finished, been cancelled, should stay in the dialog or must open in another app. It
 * works directly on AuthDialog's fields to show or hide the loading indicator, reveal the page,
 * post the code to the dialog's handler and notify its AuthListener.
 */
package com.f.mixiauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AuthWebViewClient extends WebViewClient {
	
	final AuthDialog dialog;
	
	AuthWebViewClient(AuthDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs for every finished page; the first one also reveals the web view and close button
		// that AuthDialog hid.
		dialog.loadingDialog.dismiss();
		dialog.container.setBackgroundColor(Color.TRANSPARENT);
		dialog.webView.setVisibility(View.VISIBLE);
		dialog.closeButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The query string is left out because the redirect carries the authorization code
		Logger.log("MixiConnectDialog", "onPageStarted url=%s", url.split("\\?", 2)[0]);
		
		// Checked first so the redirect carrying the code is never opened outside; the code goes
		// to the optional handler and then to the listener, and stopLoading keeps the web view
		// from fetching the redirect target.
		if (url.startsWith("http://redirect.example")) {
			Bundle values = AuthHelper.parseRedirect(url);
			Message msg = new Message();
			msg.setData(values);
			
			if (dialog.handler != null) {
				dialog.handler.sendMessage(msg);
			}
			
			dialog.dismiss();
			dialog.listener.onComplete(values);
			view.stopLoading();
		} else if (url.startsWith("fbconnect://cancel")) {
			dialog.listener.onCancel();
			dialog.dismiss();
			view.stopLoading();
		} else if (isMixiHost(url)) {
			DialogHelper.show(dialog.loadingDialog);
		} else {
			// Other links open in an external viewer
			dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			view.stopLoading();
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Reports before dismissing; dismiss does not fire the dialog's cancel listener, so no
		// onCancel follows.
		dialog.listener.onWebError(new WebAuthException(description, errorCode, failingUrl));
		dialog.dismiss();
	}
	
	private static boolean isMixiHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(java.util.Locale.US);
		return host.equals("mixi.jp") || host.endsWith(".mixi.jp");
	}
}
