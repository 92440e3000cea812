/*
 * Chooses the display-size provider that matches the running API level.
 */
package com.sybevia.android.display;

import android.content.Context;
import android.os.Build;

public final class SizeProviderFactory {

    /**
     * ディスプレイサイズのインスタンスを生成する
     * @param context コンテキスト
     * @return ディスプレイのインスタンス
     */
    public static SizeProvider create(Context context) {
        // Parses the string form of the API level, e.g. "19" gives 19, which selects
        // Api13SizeProvider.
        final int apiLevel = Integer.parseInt(Build.VERSION.SDK);

        // Checks run from the highest level down, so each device gets the most specific provider;
        // levels below 8 get DefaultSizeProvider.
        if (apiLevel >= 13) {
            return new Api13SizeProvider(context);
        } else if (apiLevel >= 11) {
            return new Api11SizeProvider(context);
        } else if (apiLevel >= 8) {
            return new Api8SizeProvider(context);
        }

        return new DefaultSizeProvider(context);
    }

}
