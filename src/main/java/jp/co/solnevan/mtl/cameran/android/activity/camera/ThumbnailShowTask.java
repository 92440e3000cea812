/*
 * Puts the bitmap that LatestThumbnailLoader left in activity.lastBitmap into the library image
 * view, then makes the library layout visible. The field is read when this runs, not when it was
 * posted.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameran.android.R;

class ThumbnailShowTask implements Runnable {

	final LatestThumbnailLoader loader;

	ThumbnailShowTask(LatestThumbnailLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		final ImageView libraryImageView = (ImageView) loader.activity.findViewById(R.id.camera_library_imageview);
		libraryImageView.setImageBitmap(loader.activity.lastBitmap);
		final View libraryLayout = loader.activity.findViewById(R.id.camera_library_layout);
		libraryLayout.setVisibility(View.VISIBLE);
	}

}
