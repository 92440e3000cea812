// Stand-in for the Facebook Android SDK 3 (sign-in service): keeps the token in SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {
    private final SharedPreferences prefs;

    public SharedPreferencesTokenCachingStrategy(Context context) {
        prefs = context.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(TOKEN_KEY, token);
        bundle.putLong(EXPIRATION_DATE_KEY, prefs.getLong(EXPIRATION_DATE_KEY, 0L));
        String permissions = prefs.getString(PERMISSIONS_KEY, "");
        bundle.putStringArrayList(PERMISSIONS_KEY, permissions.isEmpty()
                ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(permissions.split(","))));
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        // Only the token, expiry and permissions are kept, where the SDK stores every key of the
        // bundle with its type.
        ArrayList<String> permissions = bundle.getStringArrayList(PERMISSIONS_KEY);
        prefs.edit().putString(TOKEN_KEY, bundle.getString(TOKEN_KEY))
                .putLong(EXPIRATION_DATE_KEY, bundle.getLong(EXPIRATION_DATE_KEY))
                .putString(PERMISSIONS_KEY, permissions == null ? "" : String.join(",", permissions))
                .apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
