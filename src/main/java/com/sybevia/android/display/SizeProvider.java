package com.sybevia.android.display;

import android.graphics.Point;

/**
 * ディスプレイサイズのインターフェース
 */
public interface SizeProvider {

    /**
     * ディスプレイのサイズを取得する
     * @return 現在のディスプレイのサイズ
     */
    public Point getDisplaySize();

}
