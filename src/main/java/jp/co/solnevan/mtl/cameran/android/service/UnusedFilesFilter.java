/*
 * Selects entries in the storage directory that the unzip service deletes for one download
 * directory name. With the name "abc" it accepts "_abc.zip" or any name ending in "abc.zip", names
 * starting with "abc-" or "_abc-", and hidden names of a dot followed by a digit.
 */
package jp.co.solnevan.mtl.cameran.android.service;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

class UnusedFilesFilter implements FilenameFilter {
	final FilterUnzipIntentService service;
	final String directoryName;

	UnusedFilesFilter(FilterUnzipIntentService service, String directoryName) {
		this.service = service;
		this.directoryName = directoryName;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (!TextUtils.isEmpty(filename)) {
			// "." + 半角数字 で始まるものも削除対象
			boolean deleteHiddenFolder =(filename.length() > 2 && filename.charAt(0) == '.' && Character.isDigit(filename.charAt(1)));
			
			return filename.endsWith(directoryName + ".zip") || filename.startsWith("_" + directoryName + "-")
					|| filename.startsWith(directoryName + "-") || deleteHiddenFolder;
		}
		// Empty names are never accepted.
		return false;
	}

}
