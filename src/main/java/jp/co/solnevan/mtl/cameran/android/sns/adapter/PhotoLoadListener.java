/*
 * Image loader callback for a photo row. It shows the holder's progress bar while loading, hides
 * it however loading ends, and on success resizes the photo to the screen width.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;

/**
 * Photo loading completion listener
 *
 */
class PhotoLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	
	final SnsTimelineAdapter owner;
	final PhotoViewHolder holder;
	
	PhotoLoadListener(SnsTimelineAdapter owner, PhotoViewHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		holder.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		holder.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			// One factor for both axes keeps the aspect ratio. A 540x400 bitmap on a
			// 1080-pixel-wide screen gives 2.0, a 1080x800 view and a 2x matrix.
			float scaleWidth = (float) CameranBaseApplication.screenWidth / (float) loadedImage.getWidth();

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(CameranBaseApplication.screenWidth, (int)(loadedImage.getHeight() * scaleWidth));
			holder.photoView.setLayoutParams(lp);
			Matrix matrix = holder.photoView.getImageMatrix(); // 画像のマトリックスを取得する
			// Resetting first stops a scale left over from an earlier image from multiplying into
			// this one.
			matrix.reset();
			matrix.postScale(scaleWidth, scaleWidth);
			holder.photoView.setImageMatrix(matrix);
		}
		holder.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		holder.progressBar.setVisibility(View.GONE);
	}
	

}
