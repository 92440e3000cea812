package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Play storeのApp詳細ページを表示します
 */
public class MarketLauncher {

    /**
     * Play storeのApp詳細ページを表示
     *
     * @param activity 利用する Activity
     * @param appId    表示するアプリのId
     */
    public static void openMarket(Activity activity, String appId) {
        // appId is added as is, without URL encoding.
        Uri uri = Uri.parse(TextUtils.concat("market://details?id=", appId).toString());
        // When no app handles market: URIs, ActivityNotFoundException is thrown and ignored.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no app handles market: URIs
        }
    }

}
