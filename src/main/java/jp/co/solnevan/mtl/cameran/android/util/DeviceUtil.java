/*
 * Reads device facts for reporting: OS version text, a carrier label from the SIM operator name, a
 * model/SDK/app-version string, and the configured locale mapped to language codes. The locale
 * methods read getLocale, or the JVM default locale when context is null.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 端末に対する便利メソッドを保持するUtilityクラス
 *
 */
public class DeviceUtil {

	public static String getOsVersionString() {
		// The version is appended directly after "Android" with no space.
		return "Android" + DeviceInfo.getOsVersion();
	}

	public static String getCarrierName(final Context context) {
		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The numeric operator code is only logged; the label depends solely on the operator name.
		final String carrierNo = manager.getSimOperator();
		final String name = manager.getSimOperatorName();
		Logger.debug("DeviceUtil", "carrierNo=%s name=%s", carrierNo, name);
		// Three fixed operator names are matched case-insensitively to short labels; any other
		// name, including an empty one, gives "other".
		if ("NTT DOCOMO".equalsIgnoreCase(name)) {
			return "docomo";
		} else if ("KDDI".equalsIgnoreCase(name)) {
			return "au";
		} else if ("SoftBank".equalsIgnoreCase(name)) {
			return "softbank";
		} else {
			return "other";
		}
	}

	/** auキャリアかどうか判断する */
	public static boolean isAuCarrier(Context context) {
		return "au".equals(getCarrierName(context));
	}

	public static String getDeviceInfo(final Context context) {
		// The format is model:SDK level, plus :versionName when a context is given, e.g. model X
		// on API 23 with version 1.0 gives "X:23:1.0".
		final StringBuilder sb =new StringBuilder(Build.MODEL).append(":").append(Build.VERSION.SDK_INT);
		if (context != null) {
			sb.append(":").append(ApplicationUtil.getVersionName2(context));
		}
		return sb.toString();
	}

	/**
	 * 端末のロケールを返します。
	 * @param context
	 * @return ロケール
	 */
	public static Locale getLocale(Context context) {
		if (context == null) {
			return Locale.getDefault();
		}
		final Configuration config = context.getResources().getConfiguration();
		// Uses the primary locale of the resources' configuration, which can differ from
		// Locale.getDefault().
		Locale locale = config.locale;
		return locale;
	}

	/**
	 * ISO 国コード 国名
	 * @param context
	 * @return ISO 国コード 国名
	 */
	public static String getLocaleString(Context context) {
		Locale locale = getLocale(context);
		return locale.toString();
	}

	/**
	 * ISO 639-1	言語コード2文字
	 * @param context
	 * @return ISO 639-1	言語コード
	 */
	public static String getLanguageCode(Context context) {
		Locale locale = getLocale(context);
		String language = "en"; // デフォルトは英語
		// Any language not listed below falls back to "en".
		if (locale == null) {
			return language;
		}
		String lang = locale.getLanguage();
		if (TextUtils.isEmpty(lang)) {
			return language;
		}
		if ("zh".equals(lang)) {
			// Only the exact zh_TW locale becomes "zh-TW"; other Chinese locales such as zh_HK
			// stay "zh".
			language = "zh";
			// 台湾の場合はzh-TWにする
			if (Locale.TAIWAN.equals(locale)) {
				language = "zh-TW";
			}
		} else if ("ja".equals(lang)) {
			language = "ja";
		} else if ("ko".equals(lang)) {
			language = "ko";
		} else if ("fr".equals(lang)) {
			language = "fr";
		}
		return language;
	}

	public static String getLanguage2(final Context context) {
		// Returns the raw language code, without the mapping or the "en" fallback used by
		// getLanguageCode.
		return (context == null) ? Locale.getDefault().getLanguage() : getLocale(context).getLanguage();
	}
}
