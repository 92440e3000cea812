/*
 * Extracts a downloaded filter or wallpaper zip on the IntentService worker thread and then tidies
 * the storage directory. Callers build the start intent with createUnzipStartIntent from a filter
 * DTO and the download result, and onHandleIntent reads those extras back. A non-empty key marks a
 * filter: its zip is MD5-checked before extraction and the result is announced to FilterActivity
 * by broadcast. No key marks a wallpaper: each extracted file is saved to the gallery and then a
 * refresh is broadcast. Once the download flag passes, the finally block runs both cleanup helpers
 * on the chosen directory.
 */
package jp.co.solnevan.mtl.cameran.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.FileUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;

/**
 * ダウンロードしたフィルター・壁紙のzipを解凍する
 */
public class FilterUnzipIntentService extends IntentService {

	private static final String TAG = FilterUnzipIntentService.class.getSimpleName();

	private static final String EXTRA_DOWNLOAD_ZIPNAME = "zip_file_name";
	private static final String EXTRA_DOWNLOAD_DIR = "download_dir";
	private static final String EXTRA_MD5 = "md5";
	private static final String EXTRA_KEYSTR = "keyStr";
	private static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
	private static final String EXTRA_RESULT = "success";

	/**
	 * The zip name is derived from the directory name, so directoryName "abc" gives zip "_abc.zip"
	 * and download dir "abc". With a null filter no extras are set, so onHandleIntent reads the
	 * result as false and does nothing.
	 */
	public static Intent createUnzipStartIntent(Context context, boolean success, ApiResponseFilterFilterDto filter) {

		Intent intent = new Intent(context, FilterUnzipIntentService.class);
		if (filter != null) {
			intent.putExtra(EXTRA_DOWNLOAD_ZIPNAME, "_" + filter.directoryName + ".zip");
			intent.putExtra(EXTRA_DOWNLOAD_DIR, filter.directoryName);
			intent.putExtra(EXTRA_KEYSTR, filter.keyStr);
			intent.putExtra(EXTRA_MD5, filter.fileMd5);
			intent.putExtra(EXTRA_DISPLAY_NAME, filter.name);
			intent.putExtra(EXTRA_RESULT, success);
		}
		return intent;
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 */
	public FilterUnzipIntentService() {
		super(TAG);
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public FilterUnzipIntentService(String name) {
		super(name);

	}

	/**
	 * 途中で解凍に失敗したフォルダを削除する
	 */
	private void deleteFailedUnzipDirectory(String fileDir, String downloadDir) {
		try {
			if (!TextUtils.isEmpty(fileDir) && !TextUtils.isEmpty(downloadDir)) {
				File directory = new File(fileDir);
				// If the listing yields null, the length read below throws and the catch logs it,
				// so cleanup failures are logged rather than thrown to onHandleIntent.
				String[] subdirectoryPaths = directory.list(new FailedDirectoryFilter(this));
				for (int i = 0; i < subdirectoryPaths.length; i++) {
					File directoryFile = new File(subdirectoryPaths[i]);
					if (directoryFile.exists() && directoryFile.isDirectory()) {
						// File.delete removes a directory only when it is empty; a non-empty one
						// stays and a warning is logged.
						if (directoryFile.delete()) {
							Logger.trace("deleteDirectories " + directoryFile.getAbsolutePath());
						} else {
							Logger.warning("failed deleteDirectories " + directoryFile.getAbsolutePath());
						}
					}

				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * 使わなくなったすべてのフィルター関連ファイルを削除する
	 */
	private void deleteUnusedFiles(String fileDir, String downloadDir) {
		try {
			if (!TextUtils.isEmpty(fileDir) && !TextUtils.isEmpty(downloadDir)) {
				File directory = new File(fileDir);
				// Matches come from UnusedFilesFilter keyed on the download directory name; with
				// "abc" these include the downloaded "_abc.zip" and entries starting with "abc-"
				// or "_abc-".
				File files[] = directory.listFiles(new UnusedFilesFilter(this, downloadDir));
				for (int i = 0; i < files.length; i++) {
					if (files[i].delete()) {
						Logger.trace("deleteFiles " + files[i].getAbsolutePath());

					} else {
						Logger.warning("failed deleteFiles " + files[i].getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			// A missing result extra reads as false, which stops handling below.
			boolean result = intent.getBooleanExtra(EXTRA_RESULT, false);
			String filterKeyStr = intent.getStringExtra(EXTRA_KEYSTR); // 壁紙向けはnull
			String zipname = intent.getStringExtra(EXTRA_DOWNLOAD_ZIPNAME);
			String downloadDir = intent.getStringExtra(EXTRA_DOWNLOAD_DIR);
			String md5 = intent.getStringExtra(EXTRA_MD5);
			String displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);

			if (FeatureFlags.isTestMode()) {
				Logger.verbose(TAG, "onHandleIntent keyStr=%s zipname=%s download=%s displayName=%s", filterKeyStr, zipname, result, displayName);
			} else {
				Logger.warn(TAG, "onHandleIntent keyStr=%s zipname=%s download=%s displayName=%s", filterKeyStr, zipname, result, displayName);
			}

			// On a failed download the method returns before the try, so neither cleanup helper
			// runs.
			if (!result) {
				return;
			}

			// Stays null if the storage lookup throws; the cleanup helpers skip work when it is
			// empty.
			String fileDir = null;

			try {

				if (!TextUtils.isEmpty(filterKeyStr)) {
					// フィルター向けはmd5チェックを行う
					fileDir = StorageUtil.getFiltersDir();
					String downloadZipPath = fileDir + "/" + zipname;

					// Inside this branch the key is non-empty, so only the MD5 check decides
					// whether the zip at, for example, fileDir/_abc.zip is extracted.
					if (TextUtils.isEmpty(filterKeyStr) || FileUtils.verifyFileMd5(downloadZipPath, md5)) {
						FileUtils.unzipFile(fileDir, zipname);

						// フィルター画面に解凍完了を通知
						Intent notifyIntent = FilterActivity.createActionIntent(filterKeyStr);
						sendBroadcast(notifyIntent);
					} else {
						Logger.warn(TAG, "MD5CheckError zipname=%s", downloadZipPath);
						// Returning here still runs the finally block, and its unused-file pass
						// removes the rejected zip because the name ends with the directory name
						// plus ".zip".
						return;
					}
				} else {
					//壁紙向けだけど、解凍後は保存してもらう
					fileDir = StorageUtil.getWallpapersDir();
					List<File> fileList = FileUtils.unzipFile(fileDir, zipname);
					
					if (!CollectionUtils.isNullOrEmpty(fileList)) {
						ImageFileSaver saver = new ImageFileSaver(getApplicationContext());
						for (File file : fileList) {
							// Each save is caught on its own, so one failing file does not stop
							// the remaining ones from reaching the gallery.
							try {
								saver.saveToGallery(file);
							} catch (CoreException e) {
								Logger.printStackTrace(e);
							}
						}
					}
					
					// 壁紙一覧の画像を更新
					Intent notifyIntent = FilterActivity.createWallpaperIntent(displayName);
					sendBroadcast(notifyIntent);
				}

			} finally {
				// There is no catch, so an exception from extraction propagates after both helpers
				// have run.
				deleteUnusedFiles(fileDir, downloadDir);
				deleteFailedUnzipDirectory(fileDir, downloadDir);
			}

		}
	}

}
