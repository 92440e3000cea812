/*
 * Image loader callback that keeps a post's photo hidden while it loads and shows it once the
 * bitmap arrives. The holder is fixed at construction, so one listener serves one row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image load listener
 *
 */
class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	
	final SnsTimelineAdapter owner;
	final PostViewHolder holder;
	
	ImageLoadListener(SnsTimelineAdapter owner, PostViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// INVISIBLE keeps the photo's space in the layout; after a failure or a cancel the photo
		// simply stays hidden.
		holder.photoView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		holder.photoView.setImageBitmap(loadedImage);
		holder.photoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	

}
