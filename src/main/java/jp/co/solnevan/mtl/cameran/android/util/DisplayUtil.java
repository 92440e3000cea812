/*
 * Screen-geometry checks: one method gives a density-scaled pixel size, and the others compare the
 * screen width and height, read from DisplayUtils, against fixed aspect ratios or exact pixel
 * sizes.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import calvizo.core.http.DisplayUtils;

/**
 * 画面サイズに対する便利メソッドを保持するUtilityクラス
 *
 */
public class DisplayUtil {

	public static int getDensityScaledSize(Context context) {
		// 25 is multiplied by the display density and rounded up, e.g. density 1.5 gives 37.5, so
		// 38.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Densityを考慮したサイズ
		return  (int) Math.ceil(25 * scale);
	}

	/**
	 * 5:8の縦横比かどうかを確認する。
	 */
	public static boolean isRatio5To8(Context context) {
		// 画面のサイズを取得
		int width = DisplayUtils.getScreenWidth(context);
		// The ratio checks divide by the real screen height, while the exact-size checks below use
		// getScreenHeight.
		int height = DisplayUtils.getRealScreenHeight(context);

		// This is exact float equality: e.g. 480x768 gives 0.625 and matches, but a quotient that
		// differs in its last float bit does not.
		return (float) width / height == 0.625f;
	}

	/**
	 * 3:5の縦横比かどうかを確認する。
	 */
	public static boolean isRatio3To5(Context context) {
		// 画面のサイズを取得
		int width = DisplayUtils.getScreenWidth(context);
		int height = DisplayUtils.getRealScreenHeight(context);
		return (float) width / height == 0.6f;
	}

	/**
	 * 480:854の縦横比かどうかを確認する。
	 */
	public static boolean isRatio9To16(Context context) {
		// 画面のサイズを取得
		int width = DisplayUtils.getScreenWidth(context);
		int height = DisplayUtils.getRealScreenHeight(context);
		// 0.5620609f is 480/854 as a float, so a 480x854 real size matches.
		return (float) width / height == 0.5620609f;
	}

	/**
	 * 画面サイズが480x800かどうかを確認する。
	 */
	public static boolean isScreen480x800(Context context) {
		// A null context gives false. Width and height are compared in that order, so a reported
		// 800x480 does not match.
		if (null != context) {
			int width = DisplayUtils.getScreenWidth(context);
			int height = DisplayUtils.getScreenHeight(context);
			if (width == 480 && height == 800) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 画面サイズが480x854かどうかを確認する。
	 */
	public static boolean isScreen480x854(Context context) {
		if (null != context) {
			int width = DisplayUtils.getScreenWidth(context);
			int height = DisplayUtils.getScreenHeight(context);
			if (width == 480 && height == 854) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 1080pの画面サイズかどうかを確認する
	 */
	public static boolean isScreen1080p(Context context) {
		if (null != context) {
			int width = DisplayUtils.getScreenWidth(context);
			int height = DisplayUtils.getScreenHeight(context);
			if (width == 1080 && (height == 1920 || height == 1776)) {
				return true;
			}
		}
		return false;
	}
}
