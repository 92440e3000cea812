/*
 * Adds nothing to DefaultSizeProvider; the factory returns it for API levels 8 through 10.
 */
package com.sybevia.android.display;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * SDKのバージョン8以上のディスプレイサイズ
 *
 * SDKのバージョン8以上を対象とする
 */
@TargetApi (8)
class Api8SizeProvider extends DefaultSizeProvider {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public Api8SizeProvider(Context context) {
        super(context);
    }

}
