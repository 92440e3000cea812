/*
 * Builds the path of the external-storage directory that holds the vendor ID file, always ending
 * in a slash so callers can append a file name directly.
 */
package jp.co.solnevan.mtl.userlog.storage;

import android.os.Environment;

public class StoragePaths {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 外部ストレージ上のアプリ用ディレクトリのパスを返す.
     *
     * @return 外部ストレージ上のアプリ用ディレクトリのパス
     */
    public static String getAppDirectory() {
        StringBuffer sb = new StringBuffer();
        sb.append(Environment.getExternalStorageDirectory().getPath()).append("/");
        sb.append("recruitmtl").append("/");
        return sb.toString();
    }

}
