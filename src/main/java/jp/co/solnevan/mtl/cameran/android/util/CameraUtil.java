/*
 * Applies a setting string to a CameraView's camera helper as its flash mode, turning runtime
 * failures into a checked CoreException.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import com.sybevia.android.camera.CameraView;

import calvizo.core.exception.CoreException;

public class CameraUtil {

	/**
	 * Cameraの設定をCameraViewに適用させる。
	 * 本Utilでは実行時例外をCoreExceptionにラップする。
	 */
	public static void applyCameraSetting(CameraView camera, String presetEffect) throws CoreException {
		if (camera == null || camera.getCameraHelper() == null) {
			return;
		}
		try {
			// Only the runtime exception's message is carried into the CoreException, not the
			// exception itself.
			camera.getCameraHelper().setFlashMode(presetEffect);
		} catch (RuntimeException eRt) {
			// 実行時例外をCoreExceptionにラップしてthrowする。
			throw new CoreException(eRt.getMessage());
		}
	}
}
