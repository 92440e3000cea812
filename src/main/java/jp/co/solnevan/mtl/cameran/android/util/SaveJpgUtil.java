/*
 * Singleton around the common SaveJpgUtil: it logs media-scan results and, when asked, picks an
 * unused file name before the parent writes the JPEG.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * JPGファイル保存 with Singleton.
 * 
 *
 * @see m
 */
public class SaveJpgUtil extends jp.co.solnevan.mtl.cameran.common.android.util.SaveJpgUtil {

	private static SaveJpgUtil sInstance;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public SaveJpgUtil(Context context) {
		super(context);
	}

	/**
	 * get instance.
	 * 
	 * @param activity
	 *            ActivityもContextだけど、アプリケーションコンテキストを利用するのでopendialog などでContext動かさないようにね
	 */
	public static synchronized SaveJpgUtil getInstance(Activity activity) {
		// Only the first call creates the instance. This overload keeps the application context,
		// not the Activity.
		if (sInstance == null) {
			sInstance = new SaveJpgUtil(activity.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * get instance.
	 * 
	 * @param context
	 */
	public static synchronized SaveJpgUtil getInstance(Context context) {
		// Stores the given context as-is in a static field, so an Activity passed here stays
		// referenced.
		if (sInstance == null) {
			sInstance = new SaveJpgUtil(context);
		}
		return sInstance;
	}

	@Override
	protected void onFinishMediaScan(String filePath, Uri contentUri) {
		if (contentUri != null) {
			Logger.debug("MediaScannerConnection scanFile success");
		} else {
			Logger.info("MediaScannerConnection scanFile failed");
		}
	}
	
	@Override
	protected void onFinishContentProvider(boolean isSuccess, String filePath) {
	}

	@Override
	public boolean saveJpgFileAndAddGallery(String filePath, Bitmap bmp) {
		return saveJpgFile(filePath, bmp, true);
	}

	@Override
	public boolean saveJpgFile(String filePath, Bitmap bmp, boolean bRecycle) {
		return super.saveJpgFile(filePath, bmp, bRecycle);
	}

	@Override
	public boolean saveJpgFile(String filePath, Bitmap bmp, boolean bRecycle, boolean canSameName) {
		// With canSameName true, names are tried as filePath, then filePath + "_1.jpg", "_2.jpg"
		// and so on, so a taken a.jpg gives a.jpg_1.jpg. With it false, an existing file returns
		// true without writing.
		String path = filePath;
		int i = 1;
		File file;
		while (true) {
			file = new File(path);
			file.getParentFile().mkdirs();
			if (file.exists()) {
				if (canSameName) {
					path = filePath + "_"+ i +".jpg";
					i++;
					continue;
				} else {
					return true;
				}
			} else {
				return super.saveJpgFile(path, bmp, bRecycle);
			}
		}
	}

	/**
	 * Calls the parent's four-argument save directly, so the unique-name loop above is bypassed.
	 */
	public boolean saveJpgFileNoRecycle(String filePath, Bitmap bmp, boolean canSameName) {
		return super.saveJpgFile(filePath, bmp, false, canSameName);
	}

}
