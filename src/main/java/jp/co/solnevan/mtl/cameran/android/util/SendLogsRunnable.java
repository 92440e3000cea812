/*
 * Uploads queued push-open logs one at a time on a worker thread, using PushLogSender to load and
 * save the queue and its static sendInProgress flag to keep a single pass running. Each successful
 * upload removes the head, saves the rest and recurses for the next; a failed upload, missing
 * network or exception saves the remaining list and stops.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationListDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.http.AppUtils;

class SendLogsRunnable implements Runnable {

	Context context;
	final PushLogSender owner;

	SendLogsRunnable(PushLogSender owner, Context context) {
		this.owner = owner;
		this.context = context.getApplicationContext();
	}

	private void sendQueuedLogs(Context context) {
		if (PushLogSender.debugEnabled) {
			// 処理中かどうかでログレベルを変えて出力
			if (PushLogSender.sendInProgress) {
				Logger.warn(PushLogSender.TAG, "SendRunnable processing=%s", PushLogSender.sendInProgress);
			} else {
				Logger.debug(PushLogSender.TAG, "SendRunnable processing=%s", PushLogSender.sendInProgress);
			}
		}
		if (!PushLogSender.sendInProgress) {
			// Set before loading so another runnable entering now returns without work.
			PushLogSender.sendInProgress = true;
			boolean sent = false;
			ApiRequestOpenPushNotificationListDto logs = null;
			try {
				logs = owner.loadUnsentLogs(context);
				if (logs == null || logs.logdata == null
						|| logs.logdata.isEmpty()) {
					PushLogSender.sendInProgress = false;
					if (PushLogSender.debugEnabled) {
						Logger.debug(PushLogSender.TAG, "nothing unsent log");
					}
				} else {
					// ネットワークが使えない場合は保存だけして終了
					boolean networkAvailable = AppUtils
							.isNetworkAvailable(context.getApplicationContext());
					if (!networkAvailable) {
						PushLogSender.sendInProgress = false;
						// Saving is needed even though nothing was sent, because loadUnsentLogs
						// moved pendingLog into this list in memory.
						owner.saveUnsentLogs(context, logs);
					} else {
						if (!PushLogSender.debugEnabled) {
							ApiResponseDto res = CameranApi
									.openPushNotification(logs.logdata.get(0));
							// Reads as (res == null) == false, so success means a non-null
							// response whose status is "1".
							if (res == null == false
									&& "1".equals(res.status)) {
								sent = true;
							}
						}

						if (sent) {
							logs.logdata.remove(0);
							owner.saveUnsentLogs(context, logs);
							PushLogSender.sendInProgress = false;
							// The flag is cleared first so the recursive call passes its check;
							// recursion depth grows with the number of queued logs.
							sendQueuedLogs(context);
						} else {
							owner.saveUnsentLogs(context, logs);
							PushLogSender.sendInProgress = false;
						}
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
				try {
					// logs can still be null here, and saveUnsentLogs treats null as empty and
					// clears storage.
					owner.saveUnsentLogs(context, logs);
				} catch (Exception ex) {
				}
				PushLogSender.sendInProgress = false;
			}
		}
	}

	@Override
	public void run() {
		sendQueuedLogs(this.context);
	}

}
