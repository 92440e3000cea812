/*
 * Image-loading listener for PhotoDetailViewActivity: once a load completes it blanks and hides
 * the activity's placeholder view and shows the loaded bitmap in the photo view. Start, failure
 * and cancellation do nothing, so the placeholder stays on screen in those cases.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.graphics.Bitmap;
import android.view.View;

class PhotoDetailListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	final PhotoDetailViewActivity activity;

	PhotoDetailListener(PhotoDetailViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
		// 仮画像を隠して、読み込んだ画像を表示
		activity.placeholderImageView.setImageBitmap(null);
		activity.placeholderImageView.setVisibility(View.GONE);
		activity.photoImageView.setImageBitmap(bmp);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
