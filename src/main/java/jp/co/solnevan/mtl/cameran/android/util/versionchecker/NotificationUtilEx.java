/*
 * Starts a version check or replays a recent one. check first looks at a timestamp shared across
 * threads. When useCache is set and the last check began less than the interval ago, the cached
 * application JSON goes straight to the listener. Otherwise it records a new timestamp and starts
 * a VersionCheckTask.
 */
package jp.co.solnevan.mtl.cameran.android.util.versionchecker;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;

/**
 * バージョンチェッククラス. <br>
 * バージョンアップの促進通知機能を提供.
 */
public class NotificationUtilEx {
	/** コンストラクタ. */
	protected NotificationUtilEx() {
	}

	/**
	 * Start time of the last check. At zero the elapsed time is huge, so the first call always
	 * schedules a task.
	 */
	private static volatile long sCheckTimestamp = 0L;
	/**
	 * 1000 × 60 × 5 = 300000 ms, five minutes.
	 */
	private static volatile long sCheckInterval = 1000 * 60 * 5;
	/**
	 * バージョンチェック処理.
	 *
	 * @param context コンテキスト
	 * @param mode 通知モード
	 * @return true:通知処理可能.
	 */
	public static boolean check(Context context, Mode mode, boolean useCache) {
		return check(context, new DefaultNotificationListener(context), mode, useCache);
	}

	/**
	 * バージョンチェック処理.
	 *
	 * @param context コンテキスト
	 * @param listener 通知リスナー
	 * @param mode 通知モード
	 * @return true:通知処理可能.
	 */
	public static boolean check(Context context, OnNotificationListener listener, Mode mode, boolean useCache) {
        // Example: last check at t and now t + 120000, which is below 300000, so the cached dto is
        // used if present. That branch returns false even though the listener was notified.
        if (useCache && System.currentTimeMillis() - sCheckTimestamp < sCheckInterval) {
            ApiResponseApplicationJsonDto applicationJson = UserInfoManager.getInstance(context).getApplicationJson();
            if (applicationJson != null) {
                listener.onNotify(mode, applicationJson);
                return false;
            }
        }
        // Updated before scheduling, including when scheduling then fails.
        sCheckTimestamp = System.currentTimeMillis();
		boolean checkResult = false;
		try {
			// Any exception while creating or executing the task is swallowed and leaves the
			// result false. true means only that a task was started.
			calvizo.core.task.TaskExecutors.create(new VersionCheckTask<>(context, listener, mode)).execute();
			checkResult = true;
		} catch (Exception e) {
		}
		return checkResult;
	}

	/**
	 *バージョンチェックの投げ分けモード.
	 */
	public enum Mode {
		/** 通常 */
		normal,
		/** ショップ.ショップはバージョンアップ要求をonUpgradeNotifiedForShopに任せる */
		shop
	}

	/**
	 * 通知リスナー
	 */
	public interface OnNotificationListener {
		/**
		 * 通知ハンドリング
		 *
		 * @param mode 通知モード
		 * @param appDto バージョンチェック結果
		 */
		public void onNotify(Mode mode, ApiResponseApplicationJsonDto appDto);

		/**
		 * バージョンチェック完了時に呼び出されるメソッド<br>
		 * onUpgradeNotified、onForceUpgradeNotified、onUpgradeNotifiedForShopのいずれかがコールされる場合は<br>
		 * falseを、いずれもない場合はtrueが引数で渡って来る。
		 */
		public void onVersionCheckResult(boolean latest);
	}
}
