/*
 * Decodes one camera preview frame with ZXing. The frame's luminance is read at the camera's
 * current preview size, binarized and passed to a multi-format reader. Decoded text goes back to
 * the caller as a RESULT_OK extra and the activity finishes. When nothing is found or decoding
 * fails, the error is only logged and the activity stays open until the next autofocus pass
 * requests another frame.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class QrPreviewCallback implements Camera.PreviewCallback {
	final QrCaptureActivity activity;

	QrPreviewCallback(QrCaptureActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		int previewWidth = camera.getParameters().getPreviewSize().width;
		int previewHeight = camera.getParameters().getPreviewSize().height;
		// The crop covers the whole frame from origin 0,0 at full width and height, with no
		// horizontal mirroring.
		com.google.zxing.PlanarYUVLuminanceSource readSource = new com.google.zxing.PlanarYUVLuminanceSource(frame, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
		BinaryBitmap bmp = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(readSource));
		try {
			com.google.zxing.Reader decord = new com.google.zxing.MultiFormatReader();
			String physicalId = decord.decode(bmp).getText();
			Logger.debug("QRcode", physicalId);
			Intent intent = new Intent();
			intent.putExtra(QrCaptureActivity.EXTRA_QR_RESULT, physicalId);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} catch (com.google.zxing.NotFoundException e) {
			Logger.error(e);
		} catch (ChecksumException e) {
			Logger.error(e);
		} catch (FormatException e) {
			Logger.error(e);
		}
	}
}
