/*
 * Compares dotted version strings segment by segment, returning a positive value only when the
 * second is newer.
 */
package calvizo.update;

import android.util.Log;

import calvizo.core.http.DebugLog;

/**
 * バージョン比較
 */
public class VersionComparator {
	
	/**
	 * 新しいバージョンの場合、更新対象あり（戻り値が正）
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	public static int compareVersions(String oldVersion, String newVersion) {
		if (oldVersion == null || newVersion == null) {
			return -1;
		}
		if (oldVersion.equals(newVersion)) {
			return 0;
		}
		String[] arry1 = oldVersion.split("\\.");
		String[] arry2 = newVersion.split("\\.");
		int len = Math.min(arry1.length, arry2.length);
		for (int i = 0; i < len; i++) {
			// Non-digits are stripped before parsing, so 1.2b gives 1 and 2; a segment with no
			// digits makes parseInt throw NumberFormatException.
			int number1 = Integer.parseInt(arry1[i].replaceAll("[^0-9]", ""));
			int number2 = Integer.parseInt(arry2[i].replaceAll("[^0-9]", ""));
			if (number1 > number2) {
				if (DebugLog.isDebug()) {
					Log.d("", "no update");
				}
				return -1; // 更新不要
			} else if (number1 < number2) {
				return 1; // 更新あり
			}
		}
		// When the prefixes are equal, 1.2 vs 1.2.1 returns 1, while 1.2.1 vs 1.2 returns 0, not
		// -1.
		if (arry1.length < arry2.length) {
			return 1;// 更新あり
		} else {
			return 0;
		}
	}
}
