/*
 * Holds the views of one photo list item; PhotoLoadListener reads photoView and progressBar from
 * it to size the loaded photo and toggle the spinner.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;

/**
 * View holder class for a photo list item
 *
 */
class PhotoViewHolder {

	RelativeLayout rootLayout;
	ImageView iconView;
	TextView nameView;
	TextView timeView;
	TextView titleView;
	TextView countView;
	TextView subtitleView;
	AutoLinkTextView bodyView;
	ImageView photoView;
	TextView likeView;
	TextView commentView;
	ProgressBar progressBar;
	
}
