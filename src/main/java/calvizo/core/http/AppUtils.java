/*
 * Static helpers that query the running app and device through PackageManager and
 * ConnectivityManager: whether a package is installed, whether this app is marked debuggable,
 * whether a connected network exists, the version name, and a manifest meta-data value. Each
 * lookup catches NameNotFoundException itself; only getVersionName turns it into a CoreException,
 * while the others answer false or null.
 */
package calvizo.core.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import calvizo.core.exception.CoreException;

/**
 * A convenience class to query the application information.
 */
@TargetApi(4)
public class AppUtils {

    /**
     * Protected so the class is not instantiated directly but can still be subclassed.
     */
    protected AppUtils() {
    }

    public static boolean isPackageInstalled(Context context,
                                             String packageName) {
        try {
            // Flags 0 request no extra data; only whether the lookup throws matters here.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebuggable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(AppUtils.class.getPackage().getName(), "name not found[" + context.getPackageName() + "]");
            return false;
        }
        // Masks out the debuggable bit: flags with that bit set give back the bit itself, so the
        // comparison is true, otherwise the mask is 0.
        return (ApplicationInfo.FLAG_DEBUGGABLE == (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conmgr;
        conmgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so no manager counts as no network.
        if (conmgr != null) {
            NetworkInfo info = conmgr.getActiveNetworkInfo();
            // No active network gives null info, and a network that is still connecting also
            // yields false.
            return (info != null && info.isConnected());
        }
        return false;
    }

    public static String getVersionName(Context context) throws CoreException {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike the other lookups, a missing package here is an error, reported as
            // CoreException with the cause kept.
            throw new CoreException("Version name is not found.", e);
        }
    }

    /**
     * The string value of the manifest's application meta-data named key, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // Meta-data values need not be strings; e.g. an integer value 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
