/*
 * Deletes the files ending in .zip from the filters directory on a background thread and logs each
 * success or failure. Directory lookup, listing and deletion all run from doInBackground, and any
 * exception is logged instead of propagated.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.os.AsyncTask;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * zipファイル削除Task
 *
 */
class DeleteZipFilesTask extends AsyncTask<Void, Void, Void> {
	final FilterManager manager;

	DeleteZipFilesTask(FilterManager manager) {
    	super();
    	this.manager = manager;
    }

	/**
	 * zipファイルを削除します。
	 */
	private void deleteZipFiles() {
		try {
			String saveDirPath = StorageUtil.getFiltersDir();
			File seekDir = new File(saveDirPath);
			// listFiles returns null when the directory is missing or unreadable; the loop then
			// throws, and the catch below logs it.
			File[] files = seekDir.listFiles(new ZipFileFilter(this));
			for(File f : files) {
				// A failed delete is only logged as a warning, and the loop carries on with the
				// remaining files.
				if (f.delete()) {
					Logger.debug("deleteFiles " + f.getAbsolutePath());
				} else {
					Logger.warning("failed deleteFiles " + f.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		deleteZipFiles();
		return null;
	}
}
