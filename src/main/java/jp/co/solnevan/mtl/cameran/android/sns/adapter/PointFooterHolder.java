/*
 * Holds the footer row's description text and two link texts. PointListAdapter fills them in
 * createFooterHolder and gives all three the shared click listener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.TextView;

class PointFooterHolder {
    /**
     * フッタ説明文
     */
    public TextView descriptionView;

    /**
     * リンク文章1
     */
    public TextView linkView1;

    /**
     * リンク文章2
     */
    public TextView linkView2;
}
