/*
 * Holds the icon and name views of one SnsAccountAdapter row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder {
	
	ImageView iconView;
	TextView nameView;
}
