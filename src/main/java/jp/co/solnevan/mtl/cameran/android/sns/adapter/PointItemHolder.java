/*
 * Holds an item row's point text, description text and buy button, which PointListAdapter binds
 * for each purchasable item row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.Button;
import android.widget.TextView;

class PointItemHolder {
    /**
     * ポイント
     */
    public TextView pointView;

    /**
     * ポイント説明文
     */
    public TextView pointDescView;

    /**
     * ボタン
     */
    public Button buyButton;
}
