/*
 * Builds the URL of a page shown for a push notification from a base host chosen by debug mode, a
 * content name and the device language.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.common.android.util.ConfigUtil;

public class PushContentsUrlUtil {

	/**
	 * プッシュ通知を受けた場合にWebViewで表示するコンテンツの固定URL.
	 */
	private static final String BASE_CONTENTS_URL = "http://www.apphost.example/howto";
	/**
	 * コンテンツURLの開発用.
	 * 
	 *  開発環境で運用してる場合に利用する
	 */
	private static final String DEV_BASE_CONTENTS_URL = "http://dev.apphost.example/howto";
	/**
	 * getContentsUrl appends extension, "?" and the locale parameter in this fixed order.
	 */
	private static final String BASE_CONTENTS_URL_EXTENSION = ".html";
	/**
	 * コンテンツURLのクエリ.
	 */
	private static final String BASE_CONTENTS_URL_QUERY = "?";
	/**
	 * 言語をパラメータに含めるためのクエリ.
	 */
	private static final String BASE_CONTENTS_URL_LOCALE_QUERY = "locale=%s";

	/**
	 * 固定のベースURLを返却.
	 */
	public static String getBaseContentsUrl() {
		// The dev host is chosen whenever ConfigUtil.isDebug() returns true.
		final String baseUrl = ConfigUtil.isDebug() ? DEV_BASE_CONTENTS_URL : BASE_CONTENTS_URL;
		return baseUrl;
	}
	
	/**
	 * プッシュ通知を受けた場合にWebViewで表示するコンテンツのURLを取得.
	 * 
	 * @param contentType	コンテンツタイプ
	 * @return	URL
	 */
	public static String getContentsUrl(final String contentType) {
		// ベースURL.
		final StringBuilder url = new StringBuilder();
		// For content type "tips" and language "ja" this gives base + "/tips.html?locale=ja";
		// contentType is appended without URL encoding.
		url.append(getBaseContentsUrl())
			// コンテンツ名.
			.append("/").append(contentType)
			// 拡張子.
			.append(BASE_CONTENTS_URL_EXTENSION)
			// クエリ
			.append(BASE_CONTENTS_URL_QUERY)
			// 言語設定.
			.append(String.format(BASE_CONTENTS_URL_LOCALE_QUERY, Locale.getDefault().getLanguage()));

		return url.toString();
	}

}
