/*
 * When an autofocus pass ends, logs the outcome and, whether or not focus succeeded, asks the
 * camera to deliver exactly one next preview frame to the activity's preview callback for QR
 * decoding.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.hardware.Camera;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class QrAutoFocusCallback implements Camera.AutoFocusCallback {
	final QrCaptureActivity activity;

	QrAutoFocusCallback(QrCaptureActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Logger.debug("autofocus", "autofocus:" + success);
		camera.setOneShotPreviewCallback(activity.previewCallback);
	}
}
