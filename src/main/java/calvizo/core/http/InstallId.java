/*
 * Returns a random UUID for this installation. It is generated once, stored in the default shared
 * preferences and cached in memory after that.
 */
package calvizo.core.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import calvizo.core.security.EntropySeeder;

@TargetApi(4)
public class InstallId {
    private static volatile String installId;

    public static String getInstallId(Context context) {
        if (installId != null) return installId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Locking the preferences object stops two threads from generating and storing different
        // IDs on first use.
        synchronized (prefs) {
            installId = prefs.getString("calvizo.core.UUID", null);
            if (installId == null) {
                EntropySeeder.seed();
                installId = UUID.randomUUID().toString();
                prefs.edit().putString("calvizo.core.UUID", installId).commit();
            }
            return installId;
        }
    }
}
