/*
 * Stores the app token in the "cameran" SharedPreferences file through a lazily created
 * process-wide instance. Both getInstance overloads are synchronized and create the instance only
 * on the first call. The Activity overload stores the application context, while the Context
 * overload stores the context it is given. The token is read and written under the name of
 * PrefKey.TOKEN.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CameranInfoManager {
    private static CameranInfoManager sInstance;
    private Context mContext;

    private static final String PREFS_NAME = "cameran";

    public CameranInfoManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context wins; later arguments are ignored once the instance exists.
     */
    public static synchronized CameranInfoManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new CameranInfoManager(activity.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized CameranInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameranInfoManager(context);
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return mContext.getSharedPreferences(PREFS_NAME, 0);
    }

    // for token
    public String getToken() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(PrefKey.TOKEN.name(), null);
    }

    public boolean hasValidToken() {
        // Only an absent entry or a stored null counts as having no token.
        if (getToken() != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setToken(String token) {
        SharedPreferences prefs = getPrefs();
        // commit writes synchronously before returning, and a null token removes the entry, after
        // which hasValidToken returns false.
        prefs.edit().putString(PrefKey.TOKEN.name(), token).commit();
    }

}
