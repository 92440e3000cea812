/*
 * Computes the display size with Display.getSize. getDisplaySize is still inherited from
 * Api11SizeProvider, so this computation runs only when the reflective raw-size lookup fails.
 */
package com.sybevia.android.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;

/**
 * SDKのバージョン13以上のディスプレイサイズ
 *
 * SDKのバージョン13以上を対象とする
 */
@TargetApi (13)
class Api13SizeProvider extends Api11SizeProvider {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public Api13SizeProvider(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public Point computeDisplaySize() {
        final Point size = new Point();
        getDisplay().getSize(size);
        return size;
    }

}
