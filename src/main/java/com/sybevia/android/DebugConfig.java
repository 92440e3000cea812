package com.sybevia.android;

/** デバッグ設定クラス */
public class DebugConfig {
    /**
     * Process-wide flag that gates all CameraLib logging; it stays off until setEnabled(true) is
     * called.
     */
    private static boolean enabled = false;

    /**
     * デバッグの有効状態を設定します。<br>
     * 初期値は無効です。
     * @param enabled trueを指定すると、 デバッグが有効です。
     */
    public static void setEnabled(boolean enabled) {
        DebugConfig.enabled = enabled;
    }

    /**
     * デバッグが有効かどうかを判定します。<br>
     * 初期値は無効です。
     * @return trueの場合、デバッグが有効です。
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
