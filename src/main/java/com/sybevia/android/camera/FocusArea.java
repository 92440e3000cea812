/*
 * Holds a rectangle and a weight for one focus or metering region; CameraPreview builds these in
 * the -1000 to 1000 camera space with weight 1000.
 */
package com.sybevia.android.camera;

import android.graphics.Rect;

/**
 * フォーカスを合わせる座標エリアを管理するクラス
 */
public class FocusArea {

    /**
     * コンストラクタ
     * @param area フォーカスの座標エリア
     * @param weight その優先度
     */
    public FocusArea(final Rect area, final int weight) {
        this.area = area;
        this.weight = weight;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof FocusArea) {
            final FocusArea area = (FocusArea) o;
            // Two areas are equal when their rectangles are both null or equal and their weights
            // match.
            result = ((this.area == null) ? area.area == null : this.area.equals(area.area)) && (weight == area.weight);
        }
        return result;
    }

    /** フォーカスの座標エリア */
    public Rect area;

    /** ウェイト */
    public int  weight;
}
