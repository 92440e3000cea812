/*
 * Coordinates the startup analytics. scheduleStartLog posts a DailyStampRunnable, which either
 * fetches the account through sendAccountLink and AccountFetchCallback or calls logStartUp
 * directly. logStartUp builds the parameter maps and sends them through EventTracker, either at
 * once or via DelayedLogRunnable. requestSnsMetaInfo runs SnsMetaInfoTask, whose LogDataCallback
 * posts the result back on the handler. The helpers share state through this object's
 * package-private fields, and the field-initialized new Handler() binds to the constructing
 * thread's Looper, so all delayed work runs on that thread.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.leanplum.Leanplum;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLogDataDto;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.util.CameranLogger;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import calvizo.core.http.AppUtils;

/**
 * 起動ログの送信を管理する。
 */
public class StartupLogger {

	/**
	 * Shared with DailyStampRunnable for its log messages.
	 */
	final static String TAG = StartupLogger.class.getSimpleName();

	/**
	 * ディレイのためにハンドラを生成
	 */
	Handler handler = new Handler();

	/** 呼び出し元のアクティビティ */
	private Activity activity;

	/** アプリケーションコンテキスト */
	Context context;

	/** 起動タイプ */
	int sourceType;

	/** 起動状態の保存していた値を復帰するために利用 */
	AppStatePrefs stats;

	/** ユーザー属性のログ情報を取得するために利用 */
	UserInfoManager settings;

	/** ユーザー情報保存用のクラス */
	UserLogHelper userState;

	/** ログメタ情報を取得するためのタスク */
	ApiBaseTask<ApiRequestDto, ApiResponseSnsLogDataDto> metaInfoTask;

	/**
	 * コンストラクタ。
	 * 
	 * @param activity
	 */
	public StartupLogger(Activity activity) {
		// The application context serves the long-lived helpers, while the activity itself is
		// still needed by the SNS managers in logStartUp.
		context = activity.getApplicationContext();
		this.activity = activity;
		this.stats = new AppStatePrefs(context);
		this.settings = UserInfoManager.getInstance(context);
		this.userState = UserLogHelper.getInstance(context);
	}

	/**
	 * 自分自身のアカウント情報を取得するタスクを開始する。
	 * 取得後に起動ログを送信する。
	 * @param deviceA device_setting_A の値
	 * @param uniqueId 独自のID
	 */
	void sendAccountLink(String deviceA, String uniqueId) {
		// Both identifiers are required. If either is empty, no request is made and the start log
		// is not sent through this path.
		if (context != null
				&& !TextUtils.isEmpty(deviceA)
				&& !TextUtils.isEmpty(uniqueId)) {
			new SnsAccountsTask(context,
				new AccountFetchCallback(this))
				.requestSnsAccounts(deviceA, uniqueId);
		}
	}

	/**
	 * 自分自身のアカウント情報を元に、ログ内に分析用のパラメータを含めて送信する。
	 * 
	 * @param result
	 *            結果が入っていなくても起動ログの送信は行う。
	 */
	void logStartUp(ApiResponseSnsAccountsDto result) {
		if (activity == null
				|| context == null
				|| stats == null
				|| settings == null
				|| userState == null
				) {
			return;
		}

		Logger.debug(TAG, "stampStartUpLog");
		// Records this start time before sending. DailyStampRunnable reads it on its next run for
		// the same-day launch count.
		stats.saveLatestStartTime();

		LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
		// A null result, as from the logged-out or offline path, only leaves out the four count
		// parameters; the rest of the log is still built and sent.
		if (result != null) {
			int photosCount = result.account.photosCount;
			int followsCount = result.account.followsCount;
			int followerCount = result.account.followerCount;
			int likePhotosCount = result.account.likePhotosCount;
			map.put(LogParam.postCount, String.valueOf(photosCount));
			map.put(LogParam.followCount, String.valueOf(followsCount));
			map.put(LogParam.followerCount, String.valueOf(followerCount));
			map.put(LogParam.like_count, String.valueOf(likePhotosCount));
		}

		TwitterManager tm = new TwitterManager(activity);
		boolean isTwitterAuthorized = tm.isAuthorized();
		FacebookManager fm = new FacebookManager(activity);
		boolean isFacebookAuthorized = fm.isLoggedIn();
		// The third flag comes from IncentiveManager.isAuthorized(6), and the branches below
		// combine it with the Twitter and Facebook results.
		boolean isIncentive = (new IncentiveManager(context)).isAuthorized(6);

		/*
		 * 登録されているSNSの状態を出力
		 * 0: なし
		 * 1: フェイスブックだけ
		 * 2: ツイッタだけ
		 * 3: インスタグラムだけ
		 * 4: ツイッタ・フェイスブック
		 * 5: フェイスブック・インスタグラム
		 * 6: ツイッタ・インスタグラム
		 * 7: トリプル全部
		 */
		int snsFlg = 0;
		// The first five branches cover every case where the third flag is set or where both
		// Twitter and Facebook are set. The last three branches therefore see at most one of
		// Twitter or Facebook. For example, Twitter and the third flag true with Facebook false
		// gives 6.
		if (isTwitterAuthorized && isFacebookAuthorized && isIncentive) {
			snsFlg = 7;
		} else if (isTwitterAuthorized && isFacebookAuthorized && !isIncentive) {
			snsFlg = 4;
		} else if (isTwitterAuthorized && !isFacebookAuthorized && isIncentive) {
			snsFlg = 6;
		} else if (!isTwitterAuthorized && isFacebookAuthorized && isIncentive) {
			snsFlg = 5;
		} else if (!isTwitterAuthorized && !isFacebookAuthorized && isIncentive) {
			snsFlg = 3;
		} else if (isTwitterAuthorized) {
			snsFlg = 2;
		} else if (isFacebookAuthorized) {
			snsFlg = 1;
		} else {
			snsFlg = 0;
		}
		map.put(LogParam.otheSnsFlg, String.valueOf(snsFlg));

		// Source type 1, set by scheduleStartLog and DailyStampRunnable, adds root "0" to both
		// maps; other types leave that key out.
		if (sourceType == 1) {
			map.put(LogParam.root, "0");
		}
		map.put(LogParam.snsFlg, settings.getUserType());
		map.put(LogParam.grid_source, settings.getGridSourceOrDefault());
		map.put(LogParam.user_source, settings.getUserSource());
		map.put(LogParam.user_source_url, settings.getUserSourceUrl());
		map.put(LogParam.fan_type, settings.getFanType());
		map.put(LogParam.fan_user, settings.getFanUser());
		map.put(LogParam.stayed_time, settings.getStayedTimeLabel());

		LinkedHashMap<LogParam, String> rootShnsFlgMap = new LinkedHashMap<LogParam, String>();

		if (sourceType == 1) {
			rootShnsFlgMap.put(LogParam.root, "0");
		}

		// logId picks the second event by login state. It is sent with rootShnsFlgMap, which stays
		// empty unless the source type is 1.
		int logId;
		if (settings.isLoggedIn()) {
			logId = 100010; // ログインあり
		} else {
			logId = 100020; // ログインなし
		}

		// If Leanplum has not started, both events are retried once after 3000 ms by
		// DelayedLogRunnable. A null handler drops them.
		if (!Leanplum.hasStarted()) {
			if (handler != null) {
				handler.postDelayed(new DelayedLogRunnable(this, map, logId, rootShnsFlgMap), 3000);
			}
		} else {
			EventTracker.trackEventWithOptions(context, 100000, map);
			EventTracker.trackEventWithOptions(context, logId, rootShnsFlgMap);
		}
	}

	/**
	 * イベント番号をログに追加する。
	 */
	public void logEventOne() {
		// Each of the three logEvent methods passes a fixed type string to CameranLogger, and does
		// nothing when there is no context.
		if (context != null) {
			String type = "1";
			CameranLogger.getInstance().addLog(context.getApplicationContext(), type);
		}
	}

	/**
	 * イベント番号をログに追加する。
	 */
	public void logEventTwo() {
		if (context != null) {
			String type = "2";
			CameranLogger.getInstance().addLog(context.getApplicationContext(), type);
		}
	}

	/**
	 * イベント番号をログに追加する。
	 */
	public void logEventThree() {
		if (context != null) {
			String type = "3";
			CameranLogger.getInstance().addLog(context.getApplicationContext(), type);
		}
	}

	/**
	 * Startログの送信を遅延して予約する。
	 */
	public void scheduleStartLog(int type, long delay) {
		if (stats == null || handler == null) {
			return;
		}

		// Checking the session here avoids posting a runnable at all, and DailyStampRunnable
		// repeats the check when it runs.
		if (!stats.isSessionExpired()) {
			Logger.warn(TAG, "前回送信から15分経ってないからStartログとばさない");
			return;
		}

		// sourceType is set now and set again to the same value by the runnable.
		sourceType = type;
		DailyStampRunnable runnable = new DailyStampRunnable(this, type);
		handler.postDelayed(runnable, delay);
	}

	/**
	 * メタデータをリクエスト。
	 */
	public void requestSnsMetaInfo(long delayms) {
		// A non-null metaInfoTask means a request is still pending. LogDataCallback.handleLogData
		// clears it, so at most one meta-info request is pending at a time.
		if (metaInfoTask != null || context == null || settings == null) {
			return;
		}
		String deviceA = settings.getDeviceSettingAOrNull();
		// A request needs a logged-in user, a non-empty device setting to use as the request
		// token, and a network connection.
		if (!settings.isLoggedIn()
				|| TextUtils.isEmpty(deviceA)
				|| !AppUtils.isNetworkAvailable(context)
				) {
			return;
		}

		Logger.info(TAG, "startGetSnsUserMetaInfo");

		ApiRequestDto param = new ApiRequestDto();
		param.token = deviceA;
		metaInfoTask = new SnsMetaInfoTask(this, context, new LogDataCallback(this, delayms));
		int version = Build.VERSION.SDK_INT;
		if (version >= 13) { // API 13以上は並列実行
			metaInfoTask.startParallel(param);
		} else {
			metaInfoTask.execute(param);
		}
	}
}
