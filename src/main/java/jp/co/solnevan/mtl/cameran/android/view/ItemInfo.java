/*
 * Holds per-page bookkeeping: the adapter item, its index, a scroll flag and two float values.
 */
package jp.co.solnevan.mtl.cameran.android.view;

/**
 * ページ管理データ
 */
class ItemInfo {
    Object item;
    int position;
    boolean scrolling;
    float factor;
    float offset;
}
