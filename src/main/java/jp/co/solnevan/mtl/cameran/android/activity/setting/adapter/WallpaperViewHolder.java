package jp.co.solnevan.mtl.cameran.android.activity.setting.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one cell of the wallpaper list, kept in the cell's tag.
 */
class WallpaperViewHolder {
    /**
     * No logic; only references to one cell's views.
     */
    ImageView image;
    ImageView downloadedIcon;
    TextView nameText;
    ImageView newIcon;
    ImageView selectArea;
}
