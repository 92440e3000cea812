/*
 * Collects log entries for upload. addLog wraps each JSON log in a DTO, appends it to a static
 * in-memory queue, and starts a SendLogRunnable thread unless the static sending flag is set. The
 * runnable calls loadUnsentLogs, which merges the queue into the JSON list stored in
 * SharedPreferences. It then either saves the list back with saveUnsentLogs or wipes the store
 * with clearUnsentLogs after a successful upload. The sending flag is shared with SendLogRunnable,
 * and both check it to avoid starting a second send.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestCameranLogDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestCameranLogListDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;
import calvizo.lib.json.parser.JsonParser;

public class CameranLogger {
	static final String TAG = CameranLogger.class.getSimpleName();

	//インスタンス
	private static final CameranLogger INSTANCE = new CameranLogger();

	/**
	 * Shared static queue that addLog feeds and loadUnsentLogs drains; access is guarded by locking
	 * on the queue itself.
	 */
	private static final ArrayList<ApiRequestCameranLogDto> unsentLogQueue = new ArrayList<ApiRequestCameranLogDto>();
	/**
	 * Turns on debug logging; SendLogRunnable also skips the upload while this is true, so logs
	 * are only stored.
	 */
	static boolean debugEnabled = false;
	/**
	 * Set true while a SendLogRunnable is working and reset on each of its exit paths; addLog
	 * starts no thread while it is true.
	 */
	static boolean sending = false;

	private CameranLogger() {
	}

	ApiRequestCameranLogListDto loadUnsentLogs(final Context context) {
		final String logStr = getPrefs(context).getString("PREF_KEY_UNSENTLOG",null);
		ApiRequestCameranLogListDto unsent = null;
		// When nothing is saved, or the JSON cannot be parsed or sorted, the catch below starts
		// from an empty list.
		try {
			final JsonParser parser = new JsonParser();
			unsent = parser.fromJson(logStr, ApiRequestCameranLogListDto.class);
			// Saved logs are ordered oldest first by utcTime before queued entries are appended
			// after them.
			Collections.sort(unsent.logdata, new LogTimeComparator(this));
		} catch (final Exception e) {
			unsent = new ApiRequestCameranLogListDto();
			unsent.logdata = new ArrayList<ApiRequestCameranLogDto>();
		}
		// Queueにログが存在する場合はunsentマージ
		synchronized (unsentLogQueue) {
			final int queueCount = unsentLogQueue.size();
			if (debugEnabled) {
				Logger.debug(TAG, "getUnsentLogs unsent=%d queue=%d", unsent.logdata.size(), queueCount);
			}
			if (queueCount > 0) {
				for (final ApiRequestCameranLogDto log : unsentLogQueue) {
					// Caps the list at 50 by dropping the oldest entry before each append. E.g. 49
					// saved plus 3 queued gives 50 entries, with the 2 oldest saved logs dropped.
					if (unsent.logdata.size() >= 50) {
						unsent.logdata.remove(0);
					}
					unsent.logdata.add(log);
				}
				// The queue is emptied inside the lock, so its entries now exist only in the
				// returned list; the caller must save or send that list, or they are lost.
				unsentLogQueue.clear();
			}
		}
		return unsent;
	}

	/**
	 * インスタンスを返します。
	 * @return インスタンス
	 */
	public static CameranLogger getInstance() {
		return INSTANCE;
	}

	void saveUnsentLogs(final Context context, final ApiRequestCameranLogListDto unsent) {
		// A null or empty list is never written, so it cannot overwrite what is already stored.
		if (unsent != null && unsent.logdata != null && !unsent.logdata.isEmpty()) {
			final SharedPreferences.Editor editor = getPrefs(context).edit();
			final JsonParser parser = new JsonParser();
			final String logStr = parser.toJson(unsent,ApiRequestCameranLogListDto.class);
			if(!StringUtils.isEmpty(logStr)) {
				editor.putString("PREF_KEY_UNSENTLOG", logStr);
				// apply writes asynchronously, whereas clearUnsentLogs uses commit.
				editor.apply();
				if (debugEnabled) {
					Logger.debug(TAG, "saveUnsentLogs %s", logStr);
				}
			}
		}
	}

	/**
	 * デバッグ用ロガーを有効化する。
	 */
	public static void setDebugEnabled(final boolean debug) {
		debugEnabled = debug;
	}

	final void clearUnsentLogs(final Context context) {
		// clear removes every key in the logger's preference file, not only the unsent-log entry,
		// and commit writes synchronously.
		getPrefs(context).edit().clear().commit();
		if (debugEnabled) {
			Logger.debug(TAG, "clearUnsentLogs");
		}
	}

	private SharedPreferences getPrefs(final Context context) {
		// Uses the application context, so every caller's context reaches the same preference
		// file.
		return context.getApplicationContext().getSharedPreferences("CameranLoggerPref", Context.MODE_PRIVATE);
	}

	/**
	 * ログを追加する。
	 * @param context Context
	 * @param logJson ログ
	 */
	public void addLog(final Context context, final String logJson) {
		// The DTO is built on the caller's thread before the queue lock is taken.
		final ApiRequestCameranLogDto newLog = ApiRequestCameranLogDto.createInstance(context, logJson);
		synchronized (unsentLogQueue) {
			unsentLogQueue.add(newLog);
		}
		if(!sending) {
			try {
				// The thread is handed the application context, so it does not keep the caller's
				// context.
				new Thread(new SendLogRunnable(this, context.getApplicationContext())).start();
			} catch (Exception e) {
				// If the thread fails to start, the flag is reset and the entry stays queued for
				// the next addLog.
				sending = false;
				if (debugEnabled) {
					Logger.error(e);
				}
			}
		} else {
			if (debugEnabled) {
				Logger.warn(TAG, "send processing=%s" , sending);
			}
		}
	}
}
