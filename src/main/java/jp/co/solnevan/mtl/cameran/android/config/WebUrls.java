/*
 * Builds absolute web URLs by prefixing a path with the dev or production host, chosen through
 * FeatureFlags.isTestMode. Both methods return null for a null or empty path.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;

public class WebUrls {

    public static String getWebUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new StringBuilder().append(FeatureFlags.isTestMode()? "http://dev.photo-share.example/" : "http://photo-share.example/").append(path).toString();
    }

    public static String getFormattedWebUrl(String path, String formatParam) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A missing parameter becomes an empty string, so the format inserts nothing. For example,
        // "user/%s" with null yields the host followed by "user/".
        if (TextUtils.isEmpty(formatParam)) {
            formatParam = "";
        }
        return new StringBuilder().append(FeatureFlags.isTestMode()? "http://dev.photo-share.example/" : "http://photo-share.example/").append(String.format(path, formatParam)).toString();
    }
    
}
