/*
 * Collects a callback URL's parameters into a Bundle. It splits the still-encoded query and then
 * the fragment on & and =, and percent-decodes each key and value. A key found in both keeps the
 * fragment's value.
 */
package com.oblato.android;

import android.net.Uri;
import android.os.Bundle;

/**
 * Helpers of the mixi connect dialog.
 */
public final class MixiConnectUtil {

    private MixiConnectUtil() {
    }

    /**
     * The query and fragment parameters of a callback URL.
     */
    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        decode(uri.getEncodedQuery(), values);
        decode(uri.getEncodedFragment(), values);
        return values;
    }

    private static void decode(String params, Bundle values) {
        if (params == null) {
            return;
        }
        for (String pair : params.split("&")) {
            // Empty pieces from a doubled or trailing & are skipped, and a piece without = is
            // stored with an empty value. Example: "a&b=2" gives a="" and b="2".
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.putString(Uri.decode(key), Uri.decode(value));
        }
    }
}
