/*
 * Carries a meta-info result onto the handler thread and hands it to LogDataCallback.handleLogData
 * once the posted delay expires.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLogDataDto;

/**
 * 遅延させて処理を実行。
 */
class LogDataRunnable implements Runnable {

	final LogDataCallback owner;

	/** 結果情報 */
	final ApiResponseSnsLogDataDto data;

	LogDataRunnable(LogDataCallback callback, ApiResponseSnsLogDataDto result) {
		owner = callback;
		data = result;
	}

	@Override
	public void run() {
		owner.handleLogData(data);
	}

}
