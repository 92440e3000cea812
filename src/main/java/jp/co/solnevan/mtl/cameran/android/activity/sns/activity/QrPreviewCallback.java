package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.c.c_2;
import com.google.c.d_2;
import com.google.c.g_2;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class QrPreviewCallback implements Camera.PreviewCallback {
	final QrCaptureActivity activity;

	QrPreviewCallback(QrCaptureActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		// The size is read from the camera on every frame, so the buffer dimensions match what the
		// preview actually produces.
		int previewWidth = camera.getParameters().getPreviewSize().width;
		int previewHeight = camera.getParameters().getPreviewSize().height;
		com.google.c.k readSource = new com.google.c.k(frame, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
		c_2 bmp = new c_2(new com.google.c.b.j(readSource));
		// A frame that yields no result is only logged. The callback is one-shot, so the next
		// autofocus cycle hands over a fresh frame.
		try {
			com.google.c.i decord = new com.google.c.i();
			String physicalId = decord.a(bmp).a();
			Logger.debug("QRcode", physicalId);
			Intent intent = new Intent();
			intent.putExtra(QrCaptureActivity.EXTRA_QR_RESULT, physicalId);
			// On success the decoded text returns to the caller under EXTRA_QR_RESULT, and the
			// screen closes.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} catch (com.google.c.j e) {
			Logger.error(e);
		} catch (d_2 e) {
			Logger.error(e);
		} catch (g_2 e) {
			Logger.error(e);
		}
	}
}
