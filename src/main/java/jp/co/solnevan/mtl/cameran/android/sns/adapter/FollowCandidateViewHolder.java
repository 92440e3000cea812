package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * フォロー候補リストの View Holder
 *
 */
class FollowCandidateViewHolder {

    /**
     * アイコン画像View
     */
    ImageView iconView;

    /**
     * 表示名TextView
     */
    TextView nameView;

    /**
     * フォロー状態 View
     */
    ToggleButton followToggle;

}
