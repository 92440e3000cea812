/*
 * Holds the header row's background image, which PointListAdapter gives the shared click listener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.ImageView;

class PointHeaderHolder {
    /**
     * ヘッダ
     */
    public ImageView headerBackground;
}
