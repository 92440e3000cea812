/*
 * Keeps one source bitmap and its file path in static fields shared across the process, and hands
 * out a bitmap on demand.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.graphics.Bitmap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class SourceBitmapHolder {
	private static Bitmap bitmap;
	private static String sourcePath;

	public static Bitmap getBitmap() {
		return bitmap;
	}
	public static void setBitmap(Bitmap bitmap) {
		SourceBitmapHolder.bitmap = bitmap;
	}

	public static void setSourcePath(String sourcePath) {
		SourceBitmapHolder.sourcePath = sourcePath;
	}



	/**
	 * Recycles the bitmap unless it is already recycled, then forgets both bitmap and path, so
	 * loadBitmap returns null until one is set again.
	 */
	public static void clear()
	{
		if (bitmap != null) {
			if (!bitmap.isRecycled()) bitmap.recycle();
			bitmap = null;
		}
		
		sourcePath = null;
	}

    /**
     * 幅はスクリーンサイズ
     */
    public static Bitmap loadBitmap() {
        Bitmap ret = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            ret = bitmap;
        } else if(sourcePath != null) {
            int sampleWidth = CameranApp.screenWidth;
            try {
                ret = BitmapUtils.decodeScaledFile(sourcePath, sampleWidth, sampleWidth, Bitmap.Config.ARGB_8888);
            } catch (WrappedException e) {
                Logger.logException(e);
            }
        }
        return ret;
    }
}
