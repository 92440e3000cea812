package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * アイテムViewのホルダクラス
 */
class ItemViewHolder {
    /**コンテナー*/
    View container = null;
    /**アイコンImageView*/
    ImageView iconView = null;
    /**タイトルTextView*/
    TextView titleView = null;
    /**サブタイトルTextView*/
    TextView subtitleView = null;
	/**サムネイルImageView*/
	ImageView thumbView = null;
}
