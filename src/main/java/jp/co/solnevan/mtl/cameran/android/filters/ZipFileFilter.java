/*
 * Accepts only file names ending in ".zip", matched case-sensitively, and rejects null or empty
 * names; "a.zip" passes but "a.ZIP" does not.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Zipファイル判定フィルタ
 *
 */
class ZipFileFilter implements FilenameFilter {
	final DeleteZipFilesTask task;
	
	ZipFileFilter(DeleteZipFilesTask task) {
		super();
		this.task = task;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// TextUtils.isEmpty is true for both null and "", so endsWith is never called on null.
		if (TextUtils.isEmpty(filename)) {
			return false;
		}
		return filename.endsWith(".zip");
	}
}
