/*
 * Orders push-open logs by pushIdentifier for the sort in loadUnsentLogs.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;

class UnsentLogComparator implements Comparator {

	final PushLogSender owner;

	UnsentLogComparator(PushLogSender owner) {
		this.owner = owner;
	}

	public int compareByPushIdentifier(ApiRequestOpenPushNotificationDto p1,
			ApiRequestOpenPushNotificationDto p2) {
		// The raw compareTo result is folded to -1, 0 or 1, e.g. 7 becomes 1.
		int cRet = p1.pushIdentifier.compareTo(p2.pushIdentifier);
		if (0 < cRet) {
			return 1;
		} else if (cRet == 0) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Elements are cast, so anything other than ApiRequestOpenPushNotificationDto throws
		// ClassCastException.
		return compareByPushIdentifier(
				(ApiRequestOpenPushNotificationDto) lhs,
				(ApiRequestOpenPushNotificationDto) rhs);
	}

}
