package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.ImageView;

/**
 * View holder class for a thumbnail view
 *
 */
class ThumbnailViewHolder {
	
	/**
	 * One thumbnail image.
	 */
	ImageView thumbnailView;

}
