/*
 * Writes a cropped bitmap to the path of the cropper activity's outputUri through
 * ImageFileSaver.saveImageOverwrite. It records that path in SourceBitmapHolder only when the save
 * reports success. The caller can invoke saveBitmap directly to save on its own thread, or execute
 * the task so that doInBackground runs it on a worker thread.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
    final CameraCropperActivity cropperActivity;
	
	private Context context;
	private Bitmap bitmap;
	
	public SaveBitmapTask(CameraCropperActivity cropperActivity, Context context, Bitmap bitmap) {
        super();
        this.cropperActivity = cropperActivity;
		this.context = context;
		this.bitmap = bitmap;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		saveBitmap();
		return null;
	}
	
	public void saveBitmap(){
		// A null outputUri means nothing is written and no path is recorded.
		if (cropperActivity.outputUri != null) {
			try {
				String path = cropperActivity.outputUri.getPath();
                ImageFileSaver imgSaver = ImageFileSaver.getInstance(context);
				if (imgSaver.saveImageOverwrite(path, bitmap, false)) {
					SourceBitmapHolder.setSourcePath(path);
				}

			} catch (CoreException e) {
                // Only CoreException is caught and logged, and the path is then not recorded;
                // other exceptions propagate to the caller.
                Logger.logException(e);
			}
		}
	}
}
