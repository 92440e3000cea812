/*
 * Holds launch targets for two companion apps. Each array gives the package name at index 0 and
 * the activity class name at index 1.
 */
package jp.co.solnevan.mtl.cameran.android.config;

public class AppPackages {

    /** コラージュアプリ情報(パッケージ名、Activityクラス名) */
    public static final String[] collageAppInfo = new String[] {
        "jp.co.solnevan.mtl.camerancollage",
        "jp.co.solnevan.mtl.camerancollage.MainActivity"
    };

    /** カメランアルバム起動用パラメータ */
    public static final String[] albumAppInfo = new String[] {
        "jp.co.solnevan.mtl.cameranalbum.android",
        "jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity"
    };
}
