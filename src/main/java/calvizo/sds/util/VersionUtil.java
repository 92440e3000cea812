/*
 * Compares dotted version strings component by component as integers, using a sign convention
 * reversed from Comparable: a negative result means the first argument is the larger.
 */
package calvizo.sds.util;

import android.util.Log;

import calvizo.core.http.DebugLog;

/**
 * バージョン情報関連のユーティリティ<br>
 *
 */
public class VersionUtil {
	/** バージョン文字分割のための正規表現 */
	private static final String VERSION_SPLIT_REGEX = "\\.";

	/**
	 * プロテクトコンストラクタ
	 */
	protected VersionUtil() {
	}

	/**
	 * 2つのバージョンを比較する.<br>
	 * バージョンAの方が大きい場合はデバッグログを出力する.
	 *
	 * @param vStr1 バージョンA(「x.xx」、「x.x.x」は許容など).
	 * @param vStr2 バージョンB(「x.xx」、「x.x.x」は許容など)
	 *
	 * @return バージョンAがバージョンBよりも大きい場合は「-1」、小さい場合は「1」、同じ場合は「0」を返却.<br>
	 *         引数がnullの場合には「-1」を返却.
	 */
	public static int compareVersion(String vStr1, String vStr2) {
		// A null on either side yields -1, the same as "first is larger", so callers that treat a
		// positive value as "newer available" do nothing.
		if (vStr1 == null || vStr2 == null) {
			return -1;
		} else if (vStr1.equals(vStr2)) {
			return 0;
		}
		String[] v1 = vStr1.split(VERSION_SPLIT_REGEX);
		String[] v2 = vStr2.split(VERSION_SPLIT_REGEX);

		int size = v1.length < v2.length ? v1.length : v2.length;

		for (int i = 0; i < size; i++) {
			// Non-digits are stripped, so "3b" reads as 3; a component with no digits leaves an
			// empty string, and parseInt throws NumberFormatException.
			int w1 = Integer.parseInt(v1[i].replaceAll("[^0-9]", ""));
			int w2 = Integer.parseInt(v2[i].replaceAll("[^0-9]", ""));
			if (w1 > w2) {
				if (DebugLog.isDebug()) {
					Log.d("r2core", "no update");
				}
				return -1;
			} else if (w1 < w2) {
				return 1;
			}
		}
		// With equal prefixes, a shorter first version counts as smaller: "1.2" against "1.2.0"
		// gives 1, while "1.2.0" against "1.2" gives 0.
		return v1.length < v2.length ? 1 : 0;
	}

}
