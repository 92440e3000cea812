/*
 * Names of coordinate systems; the comments give each one's origin or range.
 */
package com.sybevia.android.camera;

public enum CoordinateSpace {

    DISPLAY, //画面左上(0,0)
    VIEW, //プレビュー中央(0,0)
    PREVIEW, //-1000～1000
    USER
}
