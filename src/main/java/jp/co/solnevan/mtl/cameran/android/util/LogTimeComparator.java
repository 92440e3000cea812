/*
 * Orders unsent log entries by their utcTime field, oldest first, for the sort in
 * CameranLogger.loadUnsentLogs.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestCameranLogDto;

/**
 * Logの時刻比較。
 *
 */
class LogTimeComparator implements Comparator<ApiRequestCameranLogDto> {
	final CameranLogger logger;
	LogTimeComparator(final CameranLogger logger) {
		this.logger = logger;
	}

	/**
	 * 時刻コンペア。
	 */
	public int compareByTime(final ApiRequestCameranLogDto log1, final ApiRequestCameranLogDto log2) {
		// Only the sign of compareTo is kept, mapped to -1, 0 or 1.
		final int count = log1.utcTime.compareTo(log2.utcTime);
		if (count > 0) {
			return 1;
		} else if (count == 0) {
			return 0;
		} else {
			return -1;
		}
	}
	@Override
	public int compare(final ApiRequestCameranLogDto log1, final ApiRequestCameranLogDto log2) {
		return compareByTime(log1,log2);
	}

}
