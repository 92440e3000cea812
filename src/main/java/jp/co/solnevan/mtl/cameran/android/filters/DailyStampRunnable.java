/*
 * Runs one delayed start-log attempt for StartupLogger. It checks the session again and updates
 * the per-day launch counter in the stored app state. It then either fetches the account before
 * logging or logs at once.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.Calendar;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;

/**
 * 起動イベント（Startログ）を送る。
 */
class DailyStampRunnable implements Runnable {

	/** 呼び出し元のロガー */
	private final StartupLogger scope;

	/** 起動タイプ */
	private final int sourceType;

	/** コンストラクタ */
	DailyStampRunnable(StartupLogger scope, int type) {
		this.scope = scope;
		this.sourceType = type;
	}

	@Override
	public void run() {
		if (scope.stats == null || scope.settings == null || scope.context == null) {
			return;
		}
		// The check is repeated at run time because the stored state can change while this
		// runnable waits on the handler.
		if (!scope.stats.isSessionExpired()) {
			Logger.warn(StartupLogger.TAG, "前回送信から15分経ってないからStartログとばさない");
			return;
		}

		scope.sourceType = sourceType;

		long latestStartTime = scope.stats.getLatestStartTime();

		// Zero means no start time has been saved yet, so the counter starts at 1.
		if (latestStartTime == 0) {
			scope.stats.setBootTimesPerDay(1);
		} else {
			Calendar today = Calendar.getInstance();
			Calendar lastStarted = Calendar.getInstance();
			lastStarted.setTimeInMillis(latestStartTime);

			int launchCount = 1;
			boolean isSameDay = false;
			// Compares day, month and year in the default time zone. For example, a last start at
			// 23:50 and a run at 00:10 the next day reset the count to 1, while a same-day run
			// with a stored 2 sets it to 3.
			if (today.get(Calendar.DAY_OF_MONTH) == lastStarted.get(Calendar.DAY_OF_MONTH)) {
				if (today.get(Calendar.MONTH) == lastStarted.get(Calendar.MONTH)) {
					if (today.get(Calendar.YEAR) == lastStarted.get(Calendar.YEAR)) {
						isSameDay = true;
					}
				}
			}

			if (isSameDay) {
				launchCount = scope.stats.getBootTimesPerDay() + 1;
			}
			scope.stats.setBootTimesPerDay(launchCount);
		}

		// The account fetch needs both login and a network connection. Otherwise logStartUp gets
		// null and sends the log without count parameters.
		boolean isNetworkConnected = AppUtils.isNetworkAvailable(scope.context);
		if (scope.settings.isLoggedIn() && isNetworkConnected) {
			//自分の情報を取得した後に、Startログ送信
			scope.sendAccountLink(scope.settings.getDeviceSettingA(), scope.settings.getUniqueId());
		} else {
			//Startログはそのまま送信
			scope.logStartUp(null);
		}
	}
}
