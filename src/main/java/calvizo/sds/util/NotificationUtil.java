/*
 * Fetches version-upgrade and notification data for the installed app from an SDS server on a
 * background task, then hands the parsed results to a listener on the main thread. check throttles
 * requests with a shared timestamp and starts SendTask. SendTask reads the package's version name
 * and the SDK level, and calls updateNotificationInfoSet, which downloads the data through
 * getContentAsJSON and fills two lists. Those lists are then posted to
 * OnNotificationListener.onNotify. A failure in the background work or in the listener resets the
 * timestamp so the next check runs at once. init, called at app start, separately uses a stored
 * termination time to decide whether to kill the process or clear that time.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.task.TaskExecutor;
import calvizo.core.task.TaskExecutors;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.StringUtils;
import calvizo.core.http.UrlBuilderFactory;
import calvizo.sds.notification.DefaultNotificationListener;

/**
 * メッセージの通知情報を取得するユーティリティクラス<br>
 * <br>
 *
 */
public class NotificationUtil {

	/** LOCALE */
	private static final String JSON_TAG_LOCALE = "locale";
	/** VALUE */
	private static final String JSON_TAG_VALUE = "value";
	/** NAME */
	private static final String JSON_TAG_NAME = "name";
	/** NUMBER */
	private static final String JSON_TAG_NUMBER = "number";
	/** TERM_TO */
	private static final String JSON_TAG_TERM_TO = "term_to";
	/** TERM_FROM */
	private static final String JSON_TAG_TERM_FROM = "term_from";
	/** DATA */
	private static final String JSON_TAG_DATA = "data";
	/** ISO8601フォーマット */
	private static final String ISO601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	/** NOTIFICATION */
	private static final String JSON_TAG_NOTIFICATION = "notification";
	/** VERSION TO */
	private static final String JSON_TAG_VERSION_TO = "version_to";
	/** VERSION FROM */
	private static final String JSON_TAG_VERSION_FROM = "version_from";
	/** APP_VERSION */
	private static final String JSON_TAG_APP_VERSION = "app_version";
	/** VERSION */
	private static final String JSON_TAG_VERSION = "version";
	/** APPLICATION */
	private static final String JSON_TAG_APPLICATION = "application";

	/** 送信日時 */
	private static volatile long sCheckTimestamp = 0L;
	/** 送信間隔 */
	private static volatile long sCheckInterval = 1000L*60L*5L;
	/** 前回の終了時刻から、この時間が経過したらキルコマンドを実行しない */
	private static long sKillAppTimeLimit = 1000L * 30;
	/** ロケール情報 */
	private static Locale sLocale;

	/**
	 * プロテクトコンストラクタ
	 */
	protected NotificationUtil() {
	}

	/**
	 * 初期化<br>
	 * アプリケーション起動時に呼び出す事で、必要であればキルコマンドを実行する
	 *
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		// The preferences file "sds" is private to the app; the termination timestamp lives under
		// "sds_termination_time", and a missing key reads as 0.
		SharedPreferences sharedPref = context.getSharedPreferences(
				"sds", Context.MODE_PRIVATE);
		long terminationDtime = sharedPref.getLong("sds_termination_time", 0);
		// 時間差を算出（時刻変更の対応も考慮してマイナスの場合も-1000が最大マイナス）
		long timeSub = System.currentTimeMillis()- terminationDtime;
		// Taken when the stored time is no more than the kill limit in the past, with up to 1000
		// ms of clock skew allowed the other way. With the 30000 ms default, a time 10000 ms ago
		// enters and one 40000 ms ago does not; a missing key (0) gives a huge timeSub and skips
		// it too.
		if (-1000 <= timeSub && timeSub <= sKillAppTimeLimit) {
			// Below API level 17 the process is killed right here, so nothing after this call runs
			// and the stored key is left in place.
			if (Build.VERSION.SDK_INT < 17) {
				if (DebugLog.isDebug()) {
					Log.d("r2core", "R2ExceptionHandler init called");
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				if (DebugLog.isDebug()) {
					Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
				}
				// On API 17 and above the process survives and only the key is removed, so the
				// next init will not react to the same time again.
				sharedPref.edit().remove("sds_termination_time").commit();
			}
		} else if (0 < terminationDtime) {
			// 前回の値があれば消す
			if (DebugLog.isDebug()) {
				Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
			}
			// A stale value outside the window is dropped so it cannot trigger a kill on a later
			// start.
			sharedPref.edit().remove("sds_termination_time").commit();
		}
	}

	/**
	 * Notificationをチェックする<br>
	 * デフォルトのハンドラを使用
	 *
	 * @param context コンテキスト
	 * @return Notificationのチェックを開始した場合はtrue.チェック中などで起動しなかった場合もfalseが返る
	 * @see DefaultNotificationListener
	 */
	public static boolean check(Context context) {
		// A new default listener is built on every call, even when the interval check then rejects
		// the call.
		return  check(context, new DefaultNotificationListener(context));
	}

	/**
	 * Notificationをチェックする
	 *
	 * @param context コンテキスト
	 * @param listener messagePush処理を実装するリスナー
	 * @return Notificationのチェックを開始した場合はtrue.チェック中などで起動しなかった場合もfalseが返る
	 */
	public static boolean check(Context context, OnNotificationListener listener) {
		boolean ret = false;
		// With the 300000 ms default, a call 200000 ms after the last start returns false; the
		// initial timestamp of 0 always lets the first call through.
		if (System.currentTimeMillis() - sCheckTimestamp >= sCheckInterval) {
			// The timestamp is set before the task starts, so other callers within the interval
			// are rejected while this check is still running; SendTask puts it back to 0 on
			// failure.
			sCheckTimestamp = System.currentTimeMillis();
			try {
				// バージョンアップもしくはメンテ終了のチェック
				AsyncTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(context, listener);
				TaskExecutor<Void, Void, Void> runner = TaskExecutors.create(task);
				runner.execute();
				// true only means the task was handed to the executor, not that the server
				// answered.
				ret = true;
			} catch (Exception e1) {
				// 無視
			}
		}
		return ret;
	}

	/**
	 * Appends to the two caller-owned lists and never clears them. A non-OK status or malformed
	 * top-level JSON throws; a blank reply leaves both lists untouched.
	 */
	private static void updateNotificationInfoSet(PackageManager pm, String packageName, String versionName, int osVersion, String localSting, List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList) throws R2SystemException, JSONException, NameNotFoundException {
		String resultStr = getContentAsJSON(pm, packageName, versionName, String.valueOf(osVersion) ,localSting);
		// メッセージパケットを読み取る
		if (!StringUtils.isBlank(resultStr)) {
			JSONObject jsonRoot = new JSONObject(resultStr);

			JSONObject results = jsonRoot.getJSONObject("results");
			String status = results.getString("status");
			if (!"OK".equalsIgnoreCase(status)){
				// STATUS NG
				throw new R2SystemException("Server status is " + status);
			}

			int resultsReturned = results.getInt("results_returned");
			// A reply without exactly one result, or without an "application" object, is logged in
			// debug builds and ignored rather than treated as an error.
			if (resultsReturned != 1 || !results.has(JSON_TAG_APPLICATION)) {
				// データ未取得
				if (DebugLog.isDebug()){
					Log.d("r2core", resultStr);
				}
				return;
			}

			// RESULTの内容を解析
			JSONObject resJson = results.getJSONObject(JSON_TAG_APPLICATION);

			if (resJson.has(JSON_TAG_VERSION)) {
				// バージョンのPARSE
				JSONArray versionJsonArray = resJson.getJSONArray(JSON_TAG_VERSION);
				int infoLen = versionJsonArray.length();

				// An entry without app_version is skipped, but a JSON error inside a version entry
				// propagates and aborts the whole parse, unlike notification entries below.
				for (int n = 0; n < infoLen; n++) {
					JSONObject versionJson = versionJsonArray.getJSONObject(n);

					if (versionJson.has(JSON_TAG_APP_VERSION)) {

						String latestVersion = versionJson.getString(JSON_TAG_APP_VERSION);
						// compareVersion is positive when the installed version is lower; for
						// example, installed "1.2" against "1.10" gives 1, so the entry is kept. A
						// null installed version gives -1 and adds nothing.
						if(VersionUtil.compareVersion(versionName, latestVersion) > 0) {
							AppVersionInfo appVersionInfo = new AppVersionInfo();
							appVersionInfo.version = latestVersion;

							// A newer version is kept only when both an upgrade code and a message
							// are present; locale stays null when absent.
							if (versionJson.has("versionup_cd") && versionJson.has("versionup_message")) {
								appVersionInfo.versionUpCd = versionJson.getString("versionup_cd");
								appVersionInfo.message = versionJson.getString("versionup_message");
								if (versionJson.has("locale")) {
									appVersionInfo.locale = versionJson.getString("locale");
								}
								versionInfoList.add(appVersionInfo);
							}
						}
					}

				}
			}

			if(resJson.has(JSON_TAG_NOTIFICATION)){
				// notificationのPARSE
				JSONArray notificationJsonArray = resJson.getJSONArray(JSON_TAG_NOTIFICATION);
				int infoLen = notificationJsonArray.length();

				for (int n = 0; n < infoLen; n++) {
					// Each notification entry is parsed inside its own try, so a bad entry is
					// logged and skipped while the others are still added.
					try {
						JSONObject notificatonJson = notificationJsonArray.getJSONObject(n);
						AppNotificationInfo appNotificationInfo = new AppNotificationInfo();
						// number arrives as a string and must parse as an int; term_from, term_to
						// and data are required, while version bounds and locale are optional.
						appNotificationInfo.number = Integer.parseInt(notificatonJson.getString(JSON_TAG_NUMBER));
						if(notificatonJson.has(JSON_TAG_VERSION_FROM)){
							appNotificationInfo.versionFrom = notificatonJson.getString(JSON_TAG_VERSION_FROM);
						}

						if(notificatonJson.has(JSON_TAG_VERSION_TO)){
							appNotificationInfo.versionTo = notificatonJson.getString(JSON_TAG_VERSION_TO);
						}

						// Z in the pattern reads an RFC 822 offset such as +0900; a term that does
						// not match makes parse throw, and the entry is skipped.
						SimpleDateFormat sdf = new SimpleDateFormat(ISO601_FORMAT);
						appNotificationInfo.termFrom = sdf.parse(notificatonJson.getString(JSON_TAG_TERM_FROM));
						appNotificationInfo.termTo = sdf.parse(notificatonJson.getString(JSON_TAG_TERM_TO));

						JSONArray dataJsonArray = notificatonJson.getJSONArray(JSON_TAG_DATA);
						int dataLen = dataJsonArray.length();

						for (int m = 0; m < dataLen; m++) {
							JSONObject dataObj = dataJsonArray.getJSONObject(m);
							String name = dataObj.getString(JSON_TAG_NAME);
							String value = dataObj.getString(JSON_TAG_VALUE);
							// Repeated names overwrite earlier ones, so the last value in data
							// wins.
							appNotificationInfo.setProperty(name, value);
						}

						if (notificatonJson.has(JSON_TAG_LOCALE)) {
							appNotificationInfo.locale = notificatonJson.getString(JSON_TAG_LOCALE);
						}
						notificationInfoList.add(appNotificationInfo);
					} catch (Exception ex) {
						Log.w("r2core", ex);
					}
				}
			}
		}
	}

	/**
	 * json取得
	 *
	 * @param pm パッケージマネージャ
	 * @param appId パッケージ名
	 * @param versionName バージョン名
	 * @param os OSバージョン
	 * @param locale ロケール
	 * @return 取得したJSON文字列
	 * @throws NameNotFoundException
	 * @throws R2SystemException
	 */
	private static String getContentAsJSON(PackageManager pm, String appId,
			String versionName, String os, String locale)
			throws NameNotFoundException, R2SystemException {

		String sdsServerUrl = null;
		// SDSサーバのアドレス取得
		ApplicationInfo appInfo = pm.getApplicationInfo(appId, PackageManager.GET_META_DATA);
		// When the manifest has no meta-data block, metaData is null and the default server is used.
		if (appInfo.metaData != null) {
			sdsServerUrl = appInfo.metaData.getString("R2_SDS_SERVER_URL");
		}
		if (DebugLog.isDebug()) {
			Log.d("r2core", "address:" + sdsServerUrl);
		}

		// 未指定の場合はデフォルトのサーバを使用
		if (sdsServerUrl == null) {
			// Used whenever the manifest supplies no R2_SDS_SERVER_URL value.
			sdsServerUrl = "https://sds-server.example/sds-api";
		}

		// The request targets "/application/" under the server URL. Its query parameters are the
		// package name, the installed version, an app key derived from the package name, the SDK
		// level and the locale string.
		String urlStr = UrlBuilderFactory.newBuilder(sdsServerUrl + "/application/")
				.appendParam("appIdText", appId)
				.appendParam("versionName", versionName)
				.appendParam("appKey", ReportUtil.createAppKey(appId))
				.appendParam("osVersion", os).appendParam("locale", locale).build();
		// The body is decoded as UTF-8 and returned as is; the caller treats a blank result as no
		// data.
		return Http.fetchString(urlStr,
				"UTF-8");
	}

	private static String getLocalVersion(PackageManager pManager,
			String appId) throws NameNotFoundException {
		// The versionName read here is what gets sent to the server and compared with its
		// versions, and it can be null when the manifest declares none.
		PackageInfo pInfo = pManager.getPackageInfo(appId,
				PackageManager.GET_META_DATA);
		String version = pInfo.versionName;
		if (DebugLog.isDebug()) {
			Log.d("r2core", appId);
		}
		return version;
	}

	/**
	 * Notificationのチェック間隔(ミリ秒)を指定する
	 *
	 * @param checkInterval Notificationのチェック間隔(ミリ秒)
	 */
	public static void setCheckInterval(long checkInterval) {
		// Takes effect on the next check call; a value of 0 or less lets every call start a task.
		sCheckInterval = checkInterval;
	}

	/**
	 * キルタイムを指定する(ミリ秒)<br>
	 * 前回の終了時刻からの経過時間がこの値以内の場合に、初期化時にキル処理を実施します。
	 *
	 * @param killAppTimeLimit キルタイムの時間を設定(ミリ秒)
	 */
	public static void setKillAppTimeLimit(long killAppTimeLimit) {
		// Only init reads this, so it must be set before init to affect that start.
		sKillAppTimeLimit = killAppTimeLimit;
	}

	/**
	 * 前回Notificationを確認した時間をクリアして、継続して
	 * Notificationを確認できるようにします。
	 */
	public static void clearCheckTimeStamp() {
		// The next check call will start a task regardless of the interval.
		sCheckTimestamp = 0;
	}

	/**
	 * ロケール情報設定
	 *
	 */
	public synchronized static void setLocale(Locale locale) {
		// Passing null makes getLocale fall back to the device configuration locale again.
		sLocale = locale;
	}

	/**
	 * ロケール情報取得
	 *
	 * @param context コンテキスト
	 * @return ロケール情報
	 */
	public static synchronized Locale getLocale(Context context) {
		// An override from setLocale wins; the context is only consulted when no override is set.
		return (sLocale == null) ? context.getResources().getConfiguration().locale
				: sLocale;
	}

	/**
	 * AppVersionInfoクラス<br>
	 * メッセージインフォクラス
	 *
	 */
	public static class AppVersionInfo {
		/** 通常アップグレード */
		public static final String NORMAL_UPGRADE      = "1";
		/** 強制アップグレード */
		public static final String FORCE_UPGRADE       = "2";
		/** 推奨アップグレード */
		@Deprecated
		public static final String PROMOTING_UPGRADE   = "3";
		/** 個別対応 A */
		public static final String CUSTOM_A = "3";
		/** 個別対応 B */
		public static final String CUSTOM_B = "4";
		/** 個別対応 C */
		public static final String CUSTOM_C = "5";
		/** サービス停止 */
		public static final String STOP_SERVICE = "9";
		/** Notificationメッセージ */
		public String message;
		/** バージョン */
		public String version;
		/** アップグレードコード */
		public String versionUpCd;
		/** 言語 */
		public String locale;

		@Override
		public String toString() {
			return "AppVersionInfo [message=" + message + ", version="
					+ version + ", versionUpCd=" + versionUpCd + ", locale="
					+ locale + "]";
		}

	}


	/**
	 * AppNotificationInfoクラス<br>
	 * メッセージインフォクラス
	 *
	 */
	public static class AppNotificationInfo {
		/** 有効期限TO */
		public Date termTo;
		/** 有効期限FROM */
		public Date termFrom;

		/** 有効期限TO(バージョン) */
		public String versionTo;
		/** 有効期限FROM(バージョン) */
		public String versionFrom;

		/** 通知番号 */
		public int number;

		/**
		 * Copied from the entry's "locale" field when present, otherwise null.
		 */
		public String locale;

		/** プロパティマップ */
		private final HashMap<String, String> propertyMap = new HashMap<String, String>();

		/**
		 * プロパティ設定
		 *
		 * @param key キー
		 * @param value 値
		 */
		void setProperty(String key, String value) {
			// Package-private, so only this package fills properties, taken from each entry's
			// "data" array.
			propertyMap.put(key, value);
		}

		/**
		 * プロパティ取得
		 *
		 * @param key キー
		 * @return 値
		 */
		public String getProperty(String key) {
			// Returns null for any name the server did not send in data.
			return propertyMap.get(key);
		}

		@Override
		public String toString() {
			return "AppNotificationInfo [termTo=" + termTo + ", termFrom="
					+ termFrom + ", versionTo=" + versionTo + ", versionFrom="
					+ versionFrom + ", number=" + number + ", propertyMap="
					+ propertyMap + ", locale=" + locale + "]";
		}
	}


	/**
	 * 通知用リスナー。
	 *
	 */
	public static interface OnNotificationListener {
		/**
		 * 通知
		 *
		 * @param versionInfoList バージョン情報保持リスト
		 * @param noticfitionInfoList 通知情報保持リスト
		 */
		void onNotify(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> noticfitionInfoList);

	}

	/**
	 * SendTaskクラス<br>
	 * SDSサーバからバージョン情報と通知情報を取得して
	 * リスナーに通知するクラス(AsyncTask実装クラス)
	 *
	 */
	private static class SendTask<Params, Progress, Result>
			extends AsyncTask<Params, Progress, Result> {
		/** コンテキスト */
		private final Context mContext;
		/** リスナー */
		private final OnNotificationListener mListener;
		/** ロケール */
		private String mLocaleString;

		public SendTask(Context context, OnNotificationListener listener){
			mContext= context;
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The locale is resolved here on the UI thread before the background work starts, so
			// doInBackground uses a fixed string.
			mLocaleString = getLocale(mContext).toString();
		}

		@Override
		protected Result doInBackground(Params... params) {
			try {
				PackageManager pm = mContext.getPackageManager();
				String packageName = mContext.getPackageName();
				// The installed version name of this app, used both as a request parameter and as
				// the base for version comparison.
				String local = getLocalVersion(pm, packageName);
				int osVersion = Build.VERSION.SDK_INT;

				final List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
				final List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();

				updateNotificationInfoSet(pm, packageName, local, osVersion, mLocaleString,versionInfoList, notificationInfoList);

				if (DebugLog.isDebug()) {
					Log.d("r2core", "versionInfoList:" + versionInfoList);
					Log.d("r2core", "notificationInfoList:" + notificationInfoList);
				}

				// Results are posted to the main looper so the listener runs on the UI thread;
				// both lists are delivered even when empty.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						try{
							// A null listener is accepted, and the results are then simply
							// dropped.
							if (mListener != null) {
								mListener.onNotify(versionInfoList, notificationInfoList);
							}
						} catch (Exception ex){
							 // 例外時は再チェック可能にする
							sCheckTimestamp = 0;
						}
					}
				});

			} catch (Exception e) {
				// Network errors, parse errors and a non-OK status all end up here and are only
				// logged in debug builds.
				if (DebugLog.isDebug()) {
					Log.d("r2core", "Failed to send data.", e);
				}
				 // 失敗した場合は再チェック可能にする
				sCheckTimestamp = 0;
			}
			// No result value is produced; delivery happens only through the posted Runnable.
			return null;
		}
	}

}
