/*
 * Provides mail helpers: an email syntax check, ACTION_SENDTO intents addressed by a mailto URI,
 * an inquiry intent whose body carries app, device and account identifiers, and a full-width
 * at-sign normalizer.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;

public class MailUtil {

	protected MailUtil() {
	}

	public static boolean isVaildEmailAddress(String mail) {
    	String pattern = "\\b[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b";
    	if (mail != null) {
	    	if (mail.matches(pattern)) {
	    		// Rejects a domain that starts with a dot, which the first pattern accepts, e.g.
	    		// x@.y.com.
	    		String nGPattern = ".*@\\..*";
	        	if (!mail.matches(nGPattern)) {
	        		return true;
	        	}
	    	}
    	}
    	return false;
    }
	
	/**
	 * アプリ情報付きのお問い合わせメールIntentを生成.
	 */
	public static Intent newIntentForInquiry(Context ctx) {
		// お問い合わせアドレス
		final String toTelAddr = "info@mailhost.example";
		
		// 件名
		final String subject = null;
		
        // 本文を設定
		StringBuilder body = new StringBuilder();
		// 【端末情報】
		// [アプリバージョン]/[端末情報]/[端末情報]/[端末情報]/[端末情報]/[会員ＩＤ]/[UUID]/[プッシュＩＤ]
		body.append(
				"\n\n\n" + CameranApp.APP_VERSION_NAME+"/"
				+DeviceInfo.getDeviceName()+"/"
				+DeviceInfo.getOsVersion()+"/"
				+DeviceInfo.getDeviceId(ctx)+"/"
				+DeviceInfo.getDeviceInfo()+"/"
				);
		// Each value is appended with a trailing slash only when non-empty. An exception stops
		// further appends but keeps what was already added.
		if (ctx != null) {
	        try {
	        UserInfoManager um = UserInfoManager.getInstance(ctx);
	        String signupId = um.getSignupId();  // MTL会員ID
				if (!TextUtils.isEmpty(signupId))
					body.append(signupId).append("/");
				
				String UUID =  um.getUUID(); // MTL-ID
				if (!TextUtils.isEmpty(UUID))
					body.append(UUID).append("/");
				
				String pushId =  GCMManager.getRegistrationId(ctx); // GCM_ID
				if (!TextUtils.isEmpty(pushId))
					body.append(pushId).append("/");
	        } catch (Exception e) {
	        	// 取得できなかった情報は付加しない
	        }
		}
		
		final Intent intent = newIntentForSendMail(toTelAddr, subject, body.toString());
		return intent;
	}
	
	/**
	 * メール送信Intentを生成.
	 * 
	 * @param toMailAddr	送信先メールアドレス
	 * @param subject	件名
	 * @param body	本文
	 * @return	メール送信Intent
	 */
	public static Intent newIntentForSendMail(String toMailAddr, String subject, String body) {
		final Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SENDTO);
		// The address becomes the scheme-specific part of a mailto URI, which limits ACTION_SENDTO
		// to apps handling that scheme. A null subject is still put as an extra.
		emailIntent.setData(Uri.fromParts("mailto", toMailAddr, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		return emailIntent;
	}
	
	/**
	 * メールアドレス文字列の不適切な利用（全角記号）のサニタイズ
	 * @param str
	 * @return「＠」を「@」に変換した文字列.引数がnullの場合はnullをそのまま返却.
	 */
	public static String sanitizeEmailAddress(String str) {
		if (str != null) {
			// Replaces every full-width at-sign; other full-width characters pass unchanged.
			str = str.replaceAll("＠", "@");
		}
		return str;
	}

}
