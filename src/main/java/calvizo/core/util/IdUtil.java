package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import calvizo.core.security.EntropySeeder;

/**
 * アプリで共通に使う ID を管理するクラスです。
 */
@TargetApi(4)
public class IdUtil {

    /** {@link #getUUID(Context)} で生成される ID のキーです。 */
    private static final String UUID_KEY = "calvizo.core.UUID";

    /** UUID */
    private static volatile String sUuid;

    protected IdUtil() {}

    /**
     * アプリで共通に使う ID を取得します。
     * <p>
     * 存在しない場合は生成し SharedPreferences に保持します。
     */
    public static String getUUID(Context context) {
        // The value is cached for the process once read or created; the volatile field lets other
        // threads see it without taking the lock.
        if (sUuid != null)
            return sUuid;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Locking on the preferences object keeps two first callers from each generating a
        // different ID and overwriting one another.
        synchronized (pref) {
            sUuid = pref.getString(UUID_KEY, null);
            if (sUuid == null) {
                // Applied before the first random UUID is drawn, so generation goes through
                // EntropySeeder.
                EntropySeeder.seed();
                sUuid = UUID.randomUUID().toString();
                pref.edit().putString(UUID_KEY, sUuid)
                        .commit();
            }
            return sUuid;
        }
    }

}
