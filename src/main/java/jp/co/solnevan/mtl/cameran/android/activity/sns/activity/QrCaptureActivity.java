package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;

/**
 * Scans a QR code with the camera preview and returns its text to the caller (ShowQrCodeFragment).
 * The preview, autofocus and decoding run in QrSurfaceCallback, QrAutoFocusRunnable/Callback and
 * QrPreviewCallback.
 */
public class QrCaptureActivity extends Activity {
	/** Result extra holding the decoded text. */
	public static final String EXTRA_QR_RESULT = "qr_result";
	/** Name the caller reads the result under (the same extra). */
	public static final String EXTRA_RESULT = EXTRA_QR_RESULT;

	Camera camera;
	int previewWidth;
	int previewHeight;
	/**
	 * The handler is created with the activity on the main thread, so the runnables posted to it,
	 * such as autofocus, run there.
	 */
	final Handler handler = new Handler();
	/**
	 * These callbacks are single instances, so the same object can be registered again or removed.
	 */
	final Camera.PreviewCallback previewCallback = new QrPreviewCallback(this);
	final Camera.AutoFocusCallback autoFocusCallback = new QrAutoFocusCallback(this);
	final Runnable autoFocusRunnable = new QrAutoFocusRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView view = new SurfaceView(this);
		// The camera work starts from this callback once the surface exists, not from onCreate.
		view.getHolder().addCallback(new QrSurfaceCallback(this));
		setContentView(view);
	}
}
