/*
 * Static, stateless helpers for the screen: one rewrites the display density from the default
 * display's width, two return pixel heights, and the rest classify the device by exact pixel size
 * or by width-to-height ratio. Sizes come from calvizo.core.http.DisplayUtils. The exact-size
 * checks return false for a null context, but the ratio checks have no such guard.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class CameranDisplayUtil {
	
	/**
	 * 画面幅に合わせて density を強制的に変更する
	 * @param act
	 */
	public static void changeDpiAct(Activity act) {
		try {
			WindowManager windowMgr = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			Display disp = windowMgr.getDefaultDisplay();
			DisplayMetrics m = act.getBaseContext().getResources().getDisplayMetrics();
			// Density becomes width / 320, so a 720-pixel-wide display gives 2.25. It is assigned
			// to the DisplayMetrics object from the base context's resources, and nothing is
			// returned. Any exception is logged and swallowed, so the density set earlier stays.
			m.density = disp.getWidth() / 320f;
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * ソフトキーの高さを取得します
	 * @return
	 */
	public static int getSoftkeyHeight(Context c) {
		// This is the real height minus the usable height, both from DisplayUtils, and it is zero
		// when they agree.
		return calvizo.core.http.DisplayUtils.getRealScreenHeight(c) - calvizo.core.http.DisplayUtils.getScreenHeight(c);
	}
	
	/**
	 * ステータスバーの高さを取得する
	 * @param c
	 * @return
	 */
	public static int getStatusBarHeight(Context c) {
		int ret = 0;
		float density = c.getResources().getDisplayMetrics().density;        // dp rate
		// A fixed 25 dp is rounded up to whole pixels: density 1.5 gives ceil(37.5) = 38.
		ret = (int)Math.ceil(25 * density);
		return ret;
	}

	/**
	 * この端末が 480x800 サイズの画面かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isDisplaySize480x800(Context c) {
		boolean is480x800 = false;
		if (c != null) {
			int w = calvizo.core.http.DisplayUtils.getScreenWidth(c);
			int h = calvizo.core.http.DisplayUtils.getScreenHeight(c);
			is480x800 = (w == 480 && h == 800);
		}
		return is480x800;
	}
	
	/**
	 * この端末が 480x854 サイズの画面かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isDisplaySize480x854(Context c) {
		boolean is480x854 = false;
		if (c != null) {
			int w = calvizo.core.http.DisplayUtils.getScreenWidth(c);
			int h = calvizo.core.http.DisplayUtils.getScreenHeight(c);
			is480x854 = (w == 480 && h == 854);
		}
		return is480x854;
	}
	
	/**
	 * この端末が 1080x1920 サイズの画面かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isDisplaySize1080x1920(Context c) {
		boolean is1080x1920 = false;
		if (c != null) {
			int w = calvizo.core.http.DisplayUtils.getScreenWidth(c);
			int h = calvizo.core.http.DisplayUtils.getScreenHeight(c);
			// A height of 1776 counts as well as 1920, so either one with a width of 1080 returns
			// true.
			is1080x1920 = (w == 1080 && (h == 1920 || h == 1776));
		}
		return is1080x1920;
	}
	
	/**
	 * この端末が16:9の画面比かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isAspect16to9(Context c) {
		boolean is16_9 = false;
		// Width is divided by the real height and compared with exact float equality: 1080 / 1920
		// = 0.5625 equals 9/16. The other ratio checks work the same way.
		float aspect = (float) calvizo.core.http.DisplayUtils.getScreenWidth(c) / (float) calvizo.core.http.DisplayUtils.getRealScreenHeight(c);
		is16_9 = (aspect == (float) 9 / (float) 16); 
		return is16_9;
	}
	
	/**
	 * この端末が15:9の画面比かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isAspect15to9(Context c) {
		boolean is15_9 = false;
		float aspect = (float) calvizo.core.http.DisplayUtils.getScreenWidth(c) / (float) calvizo.core.http.DisplayUtils.getRealScreenHeight(c);
		is15_9 = (aspect == (float) 9 / (float) 15); 
		return is15_9;
	}
	
	/**
	 * この端末が16:10の画面比かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isAspect16to10(Context c) {
		boolean is16_10 = false;
		float aspect = (float) calvizo.core.http.DisplayUtils.getScreenWidth(c) / (float) calvizo.core.http.DisplayUtils.getRealScreenHeight(c);
		is16_10 = (aspect == (float) 10 / (float) 16); 
		return is16_10;
	}
	
	/**
	 * この端末が427:240の画面比かどうか判定する
	 * @param c
	 * @return
	 */
	public static boolean isAspectto427to240(Context c) {
		boolean is427_240 = false;
		float aspect = (float) calvizo.core.http.DisplayUtils.getScreenWidth(c) / (float) calvizo.core.http.DisplayUtils.getRealScreenHeight(c);
		is427_240 = (aspect == (float) 240 / (float) 427); 
		return is427_240;
	}
}
