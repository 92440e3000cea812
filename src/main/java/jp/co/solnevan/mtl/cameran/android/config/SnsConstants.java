/*
 * Collects SNS names, app package names, API key and secret fields, flag strings and cache
 * settings as public static fields. None of them is final, so any code can reassign them at
 * runtime. flagTrue and flagFalse hold the text forms of boolean flags for string-based
 * comparisons. Every value is a String except cacheMode, which is an int.
 */
package jp.co.solnevan.mtl.cameran.android.config;

public class SnsConstants {
    /** SNS名：twitter */
    public static String twitterName = "twitter";
    /** SNS名：Facebook */
    public static String facebookName = "facebook";
    /** SNS名：Mixi */
    public static String mixiName = "mixi";
    /** インスタグラムアプリパッケージ */
    public static String instagramPackage = "com.instagram.android";
    /** 微博アプリパッケージ */
    public static String weiboPackage = "com.sina.weibo";

    /** Twitter API Key */
    public static String twitterKey = "";
    /** Twitter API Secret */
    public static String twitterSecret = "";
    /** LINEアプリパッケージ */
    public static String linePackage = "jp.naver.line.android";
    /** Mixi API Secret */
    public static String mixiSecret = "";
    /** アプリ名 */
    public static String appName = "cameran";
    /** API Version */
    public static String apiVersion = "1";

    public static String extraKey = "";

    public static String extraSecret = "";

    /** フラグ：true */
    public static String flagTrue = "true";

    /** フラグ：false */
    public static String flagFalse = "false";

    /** SNSJSONのキャッシュキー */
    public static String snsJsonCacheKey = "sns_json_cache";
    /** APIキャッシュモード */
    public static int cacheMode = 2;
}
