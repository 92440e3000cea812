/*
 * Caches an account row's icon, tap cover, name and follow toggle for reuse through the row's tag
 * in UserStatusAdapter.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

class UserStatusHolder {
    /**
     * アイコン画像
     */
    ImageView icon;
    /**
     * ヘッダタップ用ビュー
     */
    View coverView;
    
    /**
     * テキスト
     */
    TextView usernameView;

    /**
     * フォロー状態
     */
    ToggleButton followToggle;

}
