/*
 * Ties the camera's lifetime to QrCaptureActivity's preview surface. On creation it opens the
 * default camera, attaches it to the surface, selects the largest supported preview size and
 * starts the 2-second autofocus loop. On change it rotates the display 90 degrees and starts
 * preview, and on destruction it stops the loop and releases the camera. The camera, preview size
 * and handler live on the activity and are shared with the autofocus and preview callbacks.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class QrSurfaceCallback implements SurfaceHolder.Callback {
	final QrCaptureActivity activity;

	QrSurfaceCallback(QrCaptureActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * カメラ開放
	 */
	private void releaseCamera() {
		if (activity.camera != null) {
			activity.camera.setPreviewCallback(null);
			activity.camera.release();
			activity.camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (activity.camera != null) {
			activity.camera.setDisplayOrientation(90);
			activity.camera.startPreview();
		}
		Logger.debug("QrCaptureActivity", "surfaceChanged(" + width + "," + height + ")");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A camera left over from an earlier surface is released first, since Camera.open throws
		// while the device is still held.
		if (activity.camera != null) {
			releaseCamera();
		}

		try {
			activity.camera = Camera.open();
			activity.camera.setPreviewDisplay(holder);

			activity.camera.getParameters().setPreviewSize(activity.previewWidth, activity.previewHeight);
			int max = 0;
			// Keeps the size with the largest pixel area; for example 1280x720 (921600) replaces
			// 640x480 (307200), and on a tie the first size seen stays.
			for (Camera.Size size : activity.camera.getParameters().getSupportedPreviewSizes()) {
				if (size.width * size.height > max) {
					activity.previewHeight = size.height;
					activity.previewWidth = size.width;
					max = activity.previewWidth * activity.previewHeight;
				}
			}
			Camera.Parameters parameters = activity.camera.getParameters();
			parameters.setPreviewSize(activity.previewWidth, activity.previewHeight);
			activity.camera.setParameters(parameters);

			// The first autofocus fires 2000 ms after opening, and each autofocus completion then
			// requests one preview frame.
			activity.handler.postDelayed(activity.autoFocusRunnable, 2000);
			Logger.debug("QrCaptureActivity", "captureSize:(" + activity.previewWidth + "," + activity.previewHeight + ")");
		} catch (RuntimeException e) {
			Logger.error(e);
			LayoutUtil.setContentLayout(activity.getApplicationContext(), R.string.msg_try_again);
			activity.finish();
		} catch (IOException e) {
			Logger.error(e);
			LayoutUtil.setContentLayout(activity.getApplicationContext(), R.string.msg_try_again);
			activity.finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Removing the queued runnable ends the loop, which would otherwise keep rescheduling
		// itself every 2000 ms after the camera is gone.
		activity.handler.removeCallbacks(activity.autoFocusRunnable);
		releaseCamera();
	}
}
