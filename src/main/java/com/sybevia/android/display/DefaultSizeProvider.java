/*
 * Base size provider that keeps the given context and reads the default display through
 * WindowManager. getDisplaySize delegates to computeDisplaySize, which subclasses can replace, and
 * the base version returns the display's width and height. Subclasses override either method to
 * change how the size is found.
 */
package com.sybevia.android.display;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * デフォルトのディスプレイサイズ
 *
 * SDKのバージョン8未満を対象とする
 */
class DefaultSizeProvider implements SizeProvider {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public DefaultSizeProvider(Context context) {
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public Point getDisplaySize() {
        // Subclasses change the result by overriding this method or computeDisplaySize.
        return computeDisplaySize();
    }

    /**
     * コンテキストを取得する
     * @return コンテキスト
     */
    protected final Context getContext() {
        return context;
    }

    /**
     * デフォルトのディスプレイを取得する
     * @return ディスプレイ
     */
    protected final Display getDisplay() {
        // Looks up the window service again on every call; nothing is cached.
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * ディスプレイのサイズを計算して取得する
     * @return ディスプレイのサイズ
     */
    public Point computeDisplaySize() {
        final Display display = getDisplay();
        // Uses the older getWidth and getHeight accessors, which exist at every API level.
        return new Point(display.getWidth(), display.getHeight());
    }

    private Context context;

}
