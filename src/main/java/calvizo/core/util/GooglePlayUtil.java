/*
 * Opens a store detail page for this app or a named package. It first tries an intent with the
 * market scheme, falls back to the web page URL when no activity resolves that, and shows a short
 * toast when neither resolves or an exception is thrown. Each URL is checked against the package
 * manager before the activity is started.
 */
package calvizo.core.util;

import calvizo.core.http.ToastUtils;
import calvizo.core.http.DebugLog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import calvizo.core.R;

/**
 * GooglePlayのアプリ詳細ページを開くユーティリティ
 */
public final class GooglePlayUtil {
    private static final String URL_GOOGLE_PLAY_MARKET = "market://details?id=";
    private static final String URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";

    /**
     * 自アプリのGooglePlay上のページを開く
     *
     * @param context アプリケーションのコンテキスト
     */
    public static void showAppDetail(Context context) {
        showAppDetail(context, null);
    }

    /**
     * パッケージ名で指定したアプリのGooglePlay上のページを開く
     *
     * @param context アプリケーションのコンテキスト
     * @param packageName パッケージ名
     */
    public static void showAppDetail(Context context, String packageName) {
        try {
            // A null package name means the calling app's own package, which is how the
            // one-argument overload works.
            final String pkg = packageName == null ? context.getPackageName() : packageName;
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the intent is started from the application context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(URL_GOOGLE_PLAY_MARKET + pkg));
            if (handleActivityExists(context, intent)) {
                context.getApplicationContext().startActivity(intent);
            } else {
                // 端末にGooglePlayが無かった場合
                intent.setData(Uri.parse(URL_GOOGLE_PLAY_HTTPS + pkg));
                if (handleActivityExists(context, intent)) {
                    context.getApplicationContext().startActivity(intent);
                } else {
                    ToastUtils.showToast(context, R.string.no_applications, Toast.LENGTH_SHORT);
                }
            }
        } catch (final Exception e) {
            // 一応ActivityNotFoundExceptionを catchしておく
            if (DebugLog.isDebug()) {
                Log.w("r2core", "showGooglePlay called." + "\nNo Activity found to handle Intent", e);
            }
            // Any failure, including one thrown while starting the activity, ends in the same
            // toast as the no-handler case.
            ToastUtils.showToast(context, R.string.no_applications, Toast.LENGTH_SHORT);
        }
    }

    private static boolean handleActivityExists(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Counts only activities that accept the default category, the same ones a plain implicit
        // startActivity can reach.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
