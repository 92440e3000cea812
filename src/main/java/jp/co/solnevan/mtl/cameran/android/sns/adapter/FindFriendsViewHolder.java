/*
 * Caches the views of one SnsFindFriendsAdapter row. They are found once at inflation and read
 * back from the row's tag when the row is recycled.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

class FindFriendsViewHolder {
    ImageView icon;

    TextView displayName;
    
    TextView cameranId;

    View coverView;

    ToggleButton followButton;
}
