/*
 * Static helpers for the login flow: pulling the authorization code out of a redirect URL and
 * showing a simple alert.
 */
package com.f.mixiauth;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;

public final class AuthHelper {

	public static Bundle parseRedirect(String urlStr) {
		String codeStr = urlStr.substring(urlStr.indexOf("=") + 1);
		Bundle params = new Bundle();
		params.putString("code", codeStr);
		return params;
	}

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		DialogHelper.show(alertBuilder.create());
	}
}
