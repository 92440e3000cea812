/*
 * Saves the bitmap held in SourceBitmapHolder to a file on a background thread and records where
 * it went. doInBackground calls runSaveInBackground, which calls saveImageFile. That method clears
 * cached JPEG files, picks a path from the user's save setting, writes the bitmap and, on success,
 * stores the path back into SourceBitmapHolder.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SaveImageTask extends AsyncTask<Void, Void, Void> {

	final CameraActivity activity;
	private Context context;

	public SaveImageTask(CameraActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	protected Void runSaveInBackground(Void... params) {
		// 保存処理
		saveImageFile(context);
		return null;
	}

	public void saveImageFile(final Context context) {
		final UserInfoManager mgr = UserInfoManager.getInstance(context);
		// キャッシュファイルを削除
		StorageUtil.deleteJpgCacheFiles(context);
		final boolean isSaveLocal = mgr.isSettingMenuSave();
		try {
			final ImageFileSaver saver = ImageFileSaver.getInstance(context);
			String filePath;
			boolean result;
			// With the save setting on, the file gets a timestamped path and is written with the
			// flag true. Otherwise it gets a timestamped file name and is written with the flag
			// false.
			if (isSaveLocal) {
				filePath = StorageUtil.buildTimestampPath();
				result = saver.saveImageOverwrite(filePath, SourceBitmapHolder.getBitmap(), true);
			} else {
				filePath = StorageUtil.buildTimestampFileName(true, false);
				result = saver.saveImageOverwrite(filePath, SourceBitmapHolder.getBitmap(), false);
			}
			// If the write fails or throws CoreException, SourceBitmapHolder keeps its previous
			// source path.
			if (result) {
				SourceBitmapHolder.setSourcePath(filePath);
				Logger.logFormat(CameraActivity.TAG, "saveImageTask filepath=%s", filePath);
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}

	}

	@Override
	protected Void doInBackground(Void... params) {
		return runSaveInBackground(params);
	}

}
