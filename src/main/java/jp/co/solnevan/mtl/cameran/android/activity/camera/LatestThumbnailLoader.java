/*
 * Looks up the newest media-store image that has a usable mini thumbnail, for the camera screen.
 * run walks image IDs from newest to oldest and stores each thumbnail in activity.lastBitmap. It
 * posts ThumbnailShowTask for the first live bitmap, or ThumbnailHideTask if none is found.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.provider.MediaStore;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class LatestThumbnailLoader implements Runnable {

	final CameraActivity activity;
	final Handler handler;

	LatestThumbnailLoader(CameraActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		Cursor c = null;
		try {
			String[] projection = { MediaStore.Images.Media._ID };
			// Sorting by _ID descending puts the most recently inserted image first, so the loop
			// stops at the newest usable one.
			c = MediaStore.Images.Media.query(activity.getContentResolver(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
					MediaStore.Images.Media._ID + " DESC");

			if (c != null) {
				boolean moved = false;
				if (c.getColumnCount() > 0) {
					moved = c.moveToFirst();
				}
				if (moved) {
					do {
						if (c.getColumnCount() > 0) {
							long _id = c.getLong(0);
							activity.lastBitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), _id,
									MediaStore.Images.Thumbnails.MINI_KIND, null);
							// A null or recycled bitmap moves the loop on to the next older image.
							if (activity.lastBitmap != null && !activity.lastBitmap.isRecycled()) {
								handler.post(new ThumbnailShowTask(this));
								// Returning here still closes the cursor in the finally block.
								return;
							}
						}
					} while (c.moveToNext());
				}
			}
			handler.post(new ThumbnailHideTask(this));
		} catch (SQLException e) {
			Logger.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
