/*
 * Sends the two startup events that logStartUp held back because Leanplum had not started. Event
 * 100000 goes first with the full parameter map, followed by the login-dependent event with the
 * root map.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * Leanplumの開始を待ってから起動ログを送信する。
 */
class DelayedLogRunnable implements Runnable {

	/** 大元の参照を保存 */
	final StartupLogger scope;

	/** 起動ログ情報 */
	final LinkedHashMap stats;

	/** イベントID */
	final int eventId;

	final LinkedHashMap rootStats;

	/**
	 * コンストラクタ。送信する値情報を構築。
	 * @param scope
	 * @param stats
	 * @param eventId
	 * @param rootStats
	 */
	DelayedLogRunnable(
		StartupLogger scope,
		LinkedHashMap stats,
		int eventId,
		LinkedHashMap rootStats) {

		this.scope = scope;
		this.stats = stats;
		this.eventId = eventId;
		this.rootStats = rootStats;
	}

	/**
	 * 起動ログをとばす。
	 */
	public void run() {
		// Only userState and context are checked again here. Leanplum is not checked again, so the
		// events are sent once the delay ends whatever its state.
		if (scope.userState == null || scope.context == null) {
			return;
		}

		EventTracker.trackEventWithOptions(scope.context, 100000, stats);
		EventTracker.trackEventWithOptions(scope.context, eventId, rootStats);
	}
}
