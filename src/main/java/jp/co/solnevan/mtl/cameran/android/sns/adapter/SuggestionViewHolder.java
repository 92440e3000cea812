/*
 * Caches a suggestion row's views, looked up once in SnsSuggestionAdapter and reused through the
 * view's tag whenever the row is recycled.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

class SuggestionViewHolder {
    /**
     * アイコン
     */
    ImageView icon;
    /**
     * ユーザ名
     */
    TextView displayNameView;
    /**
     * 共通の友達数
     */
    TextView mutualFriendsView;

    /**
     * フォローボタン
     */
    ToggleButton followToggle;

    /**
     * 行全体のタップを受けるカバーレイヤ。
     */
    View coverView;
}
