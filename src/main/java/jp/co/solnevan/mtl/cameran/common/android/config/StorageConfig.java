/*
 * Holds the data directory name in a mutable static field; getDirectoryName falls back to
 * ".cameransns" whenever StringUtil.isNotEmpty returns false for the stored value.
 */
package jp.co.solnevan.mtl.cameran.common.android.config;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

public class StorageConfig {
    /** カメランのデータ保存ディレクトリ 未設定時は.cameransnsで処理 */
    public static String directoryName = ".cameransns";

    public static String getDirectoryName() {
        return StringUtil.isNotEmpty(directoryName) ? directoryName : ".cameransns";
    }

    public static void setDirectoryName(String directoryName) {
        StorageConfig.directoryName = directoryName;
    }

}
