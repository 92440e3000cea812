package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.lb.auto_fit_textview.AutoResizeTextView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;

/**
 * View holder class for a tile item
 *
 */
class ItemViewHolder {
	/**
	 * Views of one tile item.
	 */
	AutoResizeTextView titleView;
	TextView nameView;
	TextView timeView;
	AutoResizeTextView subtitleView;
	AutoLinkTextView bodyView;
	ImageView photoView;
	ProgressPieView progressView;
	ImageView playIcon;
	ImageView avatarView;
	TextView likeView;
	TextView commentView;
	FrameLayout photoLayout;
}
