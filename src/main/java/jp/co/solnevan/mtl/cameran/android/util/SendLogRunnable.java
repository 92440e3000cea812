/*
 * Background job, started by CameranLogger.addLog, that uploads pending logs. It drains the queue
 * and the saved list through loadUnsentLogs. After a successful CameranApi.sendLogs call it clears
 * the store and runs again to pick up newly queued logs. It saves the list back when there is no
 * network, debug mode is on, the send fails or anything throws. The static CameranLogger.sending
 * flag is set while it works and reset on each exit path.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestCameranLogListDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;

class SendLogRunnable implements Runnable {
	final CameranLogger logger;
	Context appContext;

	SendLogRunnable(final CameranLogger logger, final Context appContext) {
		this.logger = logger;
		this.appContext = appContext.getApplicationContext();
	}

	private void sendUnsentLogs(final Context appContext) {
		if (CameranLogger.debugEnabled) {
			if (CameranLogger.sending) {
				Logger.warn(CameranLogger.TAG, "SendRunnable processing=%s", CameranLogger.sending);
			} else {
				Logger.debug(CameranLogger.TAG, "SendRunnable processing=%s", CameranLogger.sending);
			}
		}
		if (!CameranLogger.sending) {
			CameranLogger.sending = true;
			ApiRequestCameranLogListDto unsent = null;
			try {
				// 未送信ログ取得
				unsent = logger.loadUnsentLogs(appContext);
				// With nothing saved and nothing queued, it returns without touching the store.
				if (unsent == null || unsent.logdata == null || unsent.logdata.isEmpty()) {
					CameranLogger.sending = false;
					if (CameranLogger.debugEnabled) {
						Logger.debug(CameranLogger.TAG, "nothing unsent log");
					}
					return;
				}

				// ネットワークに接続可能か確認
				if (!AppUtils.isNetworkAvailable(appContext.getApplicationContext())) {
					CameranLogger.sending = false;
					// The drained list is written back, so queued entries wait in storage until a
					// later send.
					logger.saveUnsentLogs(appContext, unsent);
					return;
				}

				// ログ送信（デバッグ時は送信しない）
				boolean result = false;
				// In debug mode result stays false, so the logs take the failure branch and are
				// stored, not sent.
				if (!CameranLogger.debugEnabled) {
					final ApiResponseDto response = CameranApi.sendLogs(unsent);
					// Success requires a response whose status is exactly "1".
					result = response != null && "1".equals(response.status);
				}
				if (result) {
					// 送信完了なので未送信ログをクリアして再帰
					logger.clearUnsentLogs(appContext);
					CameranLogger.sending = false;
					// Running again after the flag is reset picks up entries queued during the
					// upload; this stops once loadUnsentLogs returns an empty list.
					sendUnsentLogs(appContext);
				} else {
					// 送信に失敗したので保存
					logger.saveUnsentLogs(appContext, unsent);
					CameranLogger.sending = false;
				}
			} catch (final Exception e) {
				Logger.error(e);
				// unsent may still be null if loading threw, which saveUnsentLogs ignores; any
				// error while saving is dropped, so the flag below is still reset.
				try {logger.saveUnsentLogs(appContext, unsent);} catch (Exception _e){}
				CameranLogger.sending = false;
			}
		}
	}

	@Override
	public void run() {
		sendUnsentLogs(appContext);
	}
}
