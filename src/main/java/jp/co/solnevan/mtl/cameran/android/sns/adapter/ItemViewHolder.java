/*
 * Holds references to the views of one tile item: text fields, a photo with progress pie and play
 * icon, avatar, like and comment counts, plus container, icon and thumbnail views. It carries no
 * behavior.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;

/**
 * View holder class for a tile item
 *
 */
class ItemViewHolder {
	TextView titleView;
	TextView nameView;
	TextView timeView;
	TextView subtitleView;
	AutoLinkTextView bodyView;
	ImageView photoView;
	ProgressPieView progressView;
	ImageView playIcon;
	ImageView avatarView;
	TextView likeView;
	TextView commentView;
	FrameLayout photoLayout;
    /**コンテナー*/
    View container;
    /**アイコンImageView*/
    ImageView iconView;
	/**サムネイルImageView*/
	ImageView thumbView;
}
