/*
 * Filename filter that the unzip service hands to directory listing when it looks for directories
 * left behind by an interrupted extraction.
 */
package jp.co.solnevan.mtl.cameran.android.service;

import java.io.File;
import java.io.FilenameFilter;

class FailedDirectoryFilter implements FilenameFilter {

	final FilterUnzipIntentService service;

	FailedDirectoryFilter(FilterUnzipIntentService service) {
		this.service = service;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.equals(dir);
	}

}
