package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 入力補完リストアイテムのホルダ
 */
class InputSuggestViewHolder {
    /**
     * 背景レイアウト
     */
    public RelativeLayout layout;

    /**
     * アイコン
     */
    public ImageView iconView;

    /**
     * 表示名
     */
    public TextView nameView;

    /**
     * カメランID
     */
    public TextView idView;

	/**
	 * 区切り
	 */
	public View divider;
}
