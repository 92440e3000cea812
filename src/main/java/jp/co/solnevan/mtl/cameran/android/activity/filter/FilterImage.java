/*
 * Holds, in static fields shared by every caller, the image that filtering will work on, either as
 * a decoded Bitmap or as a file path to decode later. getFilterImage prefers a live Bitmap, falls
 * back to decoding the path, and returns null when neither works. clear recycles the held Bitmap
 * and forgets both values.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.graphics.Bitmap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * フィルタに渡す画像を保持、管理するアクセスするクラス
 *
 */
public class FilterImage {

	/**
	 * このクラスが保持する画像
	 */
	private static Bitmap bitmap;

	/**
	 * このクラスが保持しているファイル(Uri)のパス
	 */
	private static String fileUri;

	/**
	 * 画像・ファイルの情報をクリアする
	 */
	public static void clear() {
		// Only a bitmap that is not yet recycled is recycled, so calling clear twice is harmless;
		// the path is cleared even when no bitmap was held.
		if (bitmap != null) {
			if (bitmap.isRecycled() == false) {
				bitmap.recycle();
			}
			bitmap = null;
		}
		fileUri = null;
	}


	/**
	 * このクラスが保持する画像(Bitmap)を取得する
	 */
	public static Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * このクラスが保持する画像(Bitmap)をセットする
	 */
	public static void setBitmap(Bitmap bitmap) {
		FilterImage.bitmap = bitmap;
	}

	/**
	 * フィルタする画像ファイルのパスを保持する
	 */
	public static void setFileUri(String filePath) {
		FilterImage.fileUri = filePath;
	}

	/**
	 * Filterを行うための画像を取得する
	 */
	public static Bitmap getFilterImage() {
		// Stays null when there is no live bitmap and no path, so callers must handle a null
		// result.
		Bitmap result = null;

		//Bitmapがあるとき
		if( bitmap != null && bitmap.isRecycled() == false) {
			//Bitmapをそのまま返す
			result = bitmap;
		}
		//ファイルパスがあるとき
		else if( fileUri != null ) {
			//ファイルから画像を取得
			int length = CameranApp.screenWidth;
			try {
				// The screen width is passed as both size arguments. A WrappedException is logged
				// and leaves the result null instead of propagating.
				result = BitmapUtilCameran.getBitmap( fileUri, length, length, Bitmap.Config.ARGB_8888);
			} catch (WrappedException e) {
				Logger.logException(e);
			}
		}

		return result;
	}
}
