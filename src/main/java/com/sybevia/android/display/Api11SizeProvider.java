/*
 * Reports the display size from getRawWidth and getRawHeight on Display, looked up by reflection.
 * If the lookup or the call fails for any reason, it falls back to the parent's getDisplaySize,
 * which calls the overridable computeDisplaySize.
 */
package com.sybevia.android.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * SDKのバージョン11以上のディスプレイサイズ
 *
 * SDKのバージョン11以上を対象とする
 */
@TargetApi (11)
class Api11SizeProvider extends Api8SizeProvider {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public Api11SizeProvider(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public Point getDisplaySize() {
        final Display display = getDisplay();
        try {
            // A missing method, a failed invoke or a bad cast lands in the catch below.
            final Method getRawWidth = Display.class.getMethod("getRawWidth");
            final Method getRawHeight = Display.class.getMethod("getRawHeight");
            return new Point(((Integer) getRawWidth.invoke(display)).intValue(), ((Integer) getRawHeight.invoke(display)).intValue());
        } catch (Exception e) {
            // Because computeDisplaySize is dynamically dispatched, in Api13SizeProvider this
            // fallback uses Display.getSize.
            return super.getDisplaySize();
        }
    }

}
