/*
 * Builds how-to page URLs from a base chosen by DebugMode.isDebug(), the file name and the device
 * language: for "filter" on a Japanese-language device the result is the base plus
 * "/filter.html?locale=ja".
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.DebugMode;

/**
 * 使い方ページのURL生成クラス
 */
public class HowtoUrls {

	/** HowToページの基本URL */
	public static String getBaseUrl() {
		boolean isDebug = DebugMode.isDebug();
		String baseUrl = isDebug ? "http://dev.photoapp.example/howto" : "http://photoapp.example/howto";
		return baseUrl;
	}

	/**
	 * 使い方のURLを取得する。
	 */
	public static String getHowtoUrl(String fileName) {
		String baseUrl = getBaseUrl();
		String javaLocale = Locale.getDefault().getLanguage();
		String locale = String.format("locale=%s", javaLocale);
		return baseUrl + "/" + fileName + ".html?" + locale;
	}

}
