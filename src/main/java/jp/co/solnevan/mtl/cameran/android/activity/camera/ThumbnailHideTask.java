/*
 * Makes the camera screen's library layout invisible. LatestThumbnailLoader posts it when no image
 * yields a usable thumbnail.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;

class ThumbnailHideTask implements Runnable {

	final LatestThumbnailLoader loader;

	ThumbnailHideTask(LatestThumbnailLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		final View libraryLayout = loader.activity.findViewById(R.id.camera_library_layout);
		libraryLayout.setVisibility(View.INVISIBLE);
	}

}
