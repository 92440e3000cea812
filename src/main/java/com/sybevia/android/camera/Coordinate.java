/*
 * Mutable pair of integer x and y coordinates with public fields.
 */
package com.sybevia.android.camera;

/**
 * 座標クラス
 */
public class Coordinate {
    public int x;
    public int y;
}
