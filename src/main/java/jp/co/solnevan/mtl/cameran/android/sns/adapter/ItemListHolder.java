package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import java.util.List;

/**
 * Container class for Thumbnail view holder
 *
 */
class ItemListHolder {
	
	/**
	 * Thumbnails that belong to one row.
	 */
	List<ThumbnailViewHolder> items;
	
}
