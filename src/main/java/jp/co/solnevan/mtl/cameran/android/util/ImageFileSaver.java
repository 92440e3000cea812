/*
 * Saves bitmaps as JPEG files through BaseImageSaver, using a process-wide cached instance and an
 * optional media scan whose outcome is only logged. The four-argument saveBitmap creates missing
 * parent directories and can pick a numbered file name when the target already exists.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.BaseImageSaver;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * 画像を保存するためのユーティリティクラス
 * 
 */
public class ImageFileSaver extends BaseImageSaver {
	/**
	 * Created by the first getInstance call and reused afterwards; contexts passed to later calls
	 * are ignored.
	 */
	private static ImageFileSaver instance;

	public ImageFileSaver(Context context) {
		super(context);
	}

	public static synchronized ImageFileSaver getInstance(Activity activity) {
		if (instance == null) {
			// The application context is stored so the cached instance does not hold the Activity.
			instance = new ImageFileSaver(activity.getApplicationContext());
		}
		return instance;
	}

	public static synchronized ImageFileSaver getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFileSaver(context);
		}
		return instance;
	}

	/**
	 * イメージを保存
	 * 
	 * @return 保存に成功した場合はtrue
	 */
	public boolean saveImage(String filePath, Bitmap bitmap)
			throws CoreException {
		// Goes to the three-argument saveBitmap with a media scan requested.
		return saveBitmap(filePath, bitmap, true);
	}

	/**
	 * メディアスキャン完了時に結果をログ出力する
	 */
	@Override
	protected void onScanCompleted(String path, Uri uri) {
		// URIが取得できた
		if (uri != null) {
			Logger.debug("MediaScannerConnection scanFile success");
		} else {
			Logger.info("MediaScannerConnection scanFile failed");
		}
	}

	@Override
	protected void onSaveResult(boolean b, String path) {
	}

	public boolean saveBitmap(String filePath, Bitmap bitmap, boolean mediaScanEnable)
			throws CoreException {
		return super.saveJpg(filePath, bitmap, mediaScanEnable);
	}

	public boolean saveBitmap(String filePath, Bitmap bitmap, boolean mediaScanEnable,
			boolean overwrite) throws CoreException {

		// ファイル保存場所のディレクトリが存在しなければ親ディレクトリから順番に作る
		boolean result = true;
		int i = 1;
		String path = filePath;
		while (true) {
			File file = new File(path);
			File directory = file.getParentFile();
			// mkdirs creates every missing ancestor and does nothing when they already exist.
			directory.mkdirs();

			// ファイルが存在しない
			if (!file.exists()) {
				result = super.saveJpg(path, bitmap, mediaScanEnable);
				break;
			} else if (overwrite) {
				// 連番を付けた別名で保存する
				path = filePath + "_" + i + ".jpg";
				i++;
			} else {
				// Existing file with overwrite false: nothing is written and result keeps its
				// initial true.
				break;
			}
		}

		return result;
	}

	public boolean saveImageOverwrite(String filePath, Bitmap bitmap,
			boolean mediaScanEnable) throws CoreException {
		return super.saveJpg(filePath, bitmap, false, mediaScanEnable);
	}
}
