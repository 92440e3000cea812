/*
 * Repeating autofocus trigger: each run starts autofocus if a camera is open, ignoring runtime
 * failures, then reschedules the activity's runnable 2000 ms later, even with no camera.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

class QrAutoFocusRunnable implements Runnable {
	final QrCaptureActivity activity;

	QrAutoFocusRunnable(QrCaptureActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.camera != null) {
			try {
				activity.camera.autoFocus(activity.autoFocusCallback);
			} catch (RuntimeException e) {
				// オートフォーカスの失敗は無視する
			}
		}
		activity.handler.postDelayed(activity.autoFocusRunnable, 2000);
	}
}
