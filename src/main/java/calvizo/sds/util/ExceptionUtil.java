/*
 * Reports a Throwable to a report server, limiting how often the same key is sent. send derives a
 * key from the caller or from the exception class, checks and prunes the shared static sKeyMap of
 * key to last send time, and refuses once more than 20 keys are held. It then gathers package,
 * device and stack-trace fields into a map, placing the target URL under a temporary entry. On the
 * main looper it runs NotificationTask through TaskExecutors; on any other thread it calls
 * ReportUtil.send directly.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import calvizo.core.task.TaskExecutor;
import calvizo.core.task.TaskExecutors;
import calvizo.core.http.DebugLog;
import calvizo.core.http.IoUtils;

/**
 * 例外通知ユーティリティ
 */
public class ExceptionUtil {
	/**
	 * Maps each key to the millisecond time of its last report; it is created lazily by the first
	 * send.
	 */
	static volatile ConcurrentHashMap<String, Long> sKeyMap;
	/** 送信先URLを一時的に保持するマップのキー */
	private static final String SDS_URL = "sdsUrl";
	/**
	 * A byte limit on the UTF-8 form of the stack trace, not a character count.
	 */
	private static final int MAX_STACKTRACE_SIZE = 8000;
	/** キャッシュの有効期限。この時間を過ぎると、同じExceptionが通知される */
	static long sCacheExpiration = 2 * 60 * 60 * 1000L; // 2hours


	/**
	 * キャッシュの有効期限を設定する。<br>
	 * 同じキーの例外が短い期間に何度も通知されないように、一定期間全く同じ例外は発生しても通知しないようにしている。<br>
	 * ここで設定した時間を過ぎると再度通知されるようになる。
	 * このメソッドを使用しない場合は、デフォルトとして2時間が設定される。
	 * @param keyExpiration 有効期限
	 */
	public static void setCacheExpiration(long keyExpiration) {
		// Entries already stored are judged against the new value on the next send.
		sCacheExpiration = keyExpiration;
	}

	protected ExceptionUtil() {}

	/**
	 * サーバ例外通知を送信
	 * @param context コンテキスト
	 * @param t 通知する例外
	 */
	public static void send(Context context, Throwable t) {
		send(context, t, null);
	}

	/**
	 * サーバ例外通知を送信
	 * @param context コンテキスト
	 * @param t 通知する例外
	 * @param key 重複判定用のキー。null の場合は例外のクラス名
	 */
	public static void send(Context context, Throwable t, String key) {
		if (context != null) {
			final String k;
			if (key == null) {
				// With the default key, two exceptions of the same class but different messages
				// count as duplicates.
				k = t.getClass().getName();
			} else {
				k = key;
			}
			final long now = System.currentTimeMillis();
			if (sKeyMap == null) {
				// keyが存在しない場合は送る。keyを保存する。
				if (DebugLog.isDebug()) {
					Log.d("r2core", "ExceptionUtil: Put new key." + k);
				}
				// The first call creates the map and skips the duplicate check, so the first
				// exception is always reported.
				sKeyMap = new ConcurrentHashMap<String, Long>();
			} else {
				// With the default expiry, a key sent at 0 ms and raised again at 3,600,000 ms is
				// skipped; at 7,200,001 ms it is sent again.
				if (sKeyMap.containsKey(k) && !isKeyExpired(k)) {
					// 既に存在すれば送らない
					if (DebugLog.isDebug()) {
						Log.d("r2core", "ExceptionUtil: This Exception was already sent. className=" + t.getClass().getName());
					}
					return;
				}
				// 期限切れのキーを除く
				for (Map.Entry<String, Long> entry : sKeyMap.entrySet()) {
					if (now - entry.getValue() > sCacheExpiration) {
						sKeyMap.remove(entry.getKey());
					}
				}
			}
			// キーが20個を超えた場合は送信しない
			if (sKeyMap.size() > 20) {
				if (DebugLog.isDebug()) {
					Log.d("r2core", "ExceptionUtil: Exceeded key limit." + k);
				}
				return;
			}
			if (DebugLog.isDebug()) {
				Log.d("r2core", "ExceptionUtil: Send error log." + k);
			}
			// The key is recorded before any report work, so a failure later in this block still
			// suppresses that key for the expiry period.
			sKeyMap.put(k, now);
			final HashMap<String, String> map = new HashMap<String, String>(9);
			try {
				final PackageManager pm = context.getPackageManager();
				final String packageName = context.getPackageName();
				if (pm != null && packageName != null) {
					final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					if (packageInfo != null) {
						map.put("appIdText", packageInfo.packageName);
						map.put("versionName", packageInfo.versionName);
						map.put("versionCode", String.valueOf(packageInfo.versionCode));
					}
					map.put("deviceName", Build.DEVICE);
					map.put("modelName", Build.MODEL);
					map.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
					map.put("date", Long.toString(now));
					map.put("exceptionType", "1");

					// カラム名：errorLocation
					// エラー箇所
					// スタックトレースの2行目を表示
					final StringWriter sw = new StringWriter();
					PrintWriter pw = null;

					try {
						pw = new PrintWriter(sw);
						t.printStackTrace(pw);
					} catch (final Exception ex) {
					} finally {
						IoUtils.closeQuietly(pw);
					}
					final String st = sw.toString();
					final int first = st.indexOf('\n');
					final int next = st.indexOf('\n', first + 1);
					// Line one of a printed trace is the exception's toString and line two is its
					// top frame; the substring starts at the first newline, so it keeps that
					// newline plus the frame.
					if (first > 0 && next > 0) {
						map.put("errorLocation", st.substring(first, next));
					} else {
						map.put("errorLocation", t.getMessage().trim());
					}

					final String trimedst = trimStackTrace(st);
					map.put("stackTrace", trimedst);
					map.put("errorName", t.getClass().getCanonicalName());

					// The R2_SDS_SERVER_URL meta-data entry, when present, replaces the built-in
					// base address; "/report/" is appended in either case.
					final Bundle metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
					final String baseSDSUrl =
						metaData != null ? metaData.getString("R2_SDS_SERVER_URL") : null;
					final String SDS_SERVER_URL;
					if (baseSDSUrl != null) {
						SDS_SERVER_URL = baseSDSUrl;
					} else {
						SDS_SERVER_URL = "https://report-server.example/sds-api";
					}

					map.put(SDS_URL, SDS_SERVER_URL + "/report/");

					// On the main thread the send goes to a background AsyncTask, keeping
					// ReportUtil.send off the UI thread.
					if (context.getMainLooper() == Looper.myLooper()) {
						TaskExecutor<Void, Void, Void> runner =
							TaskExecutors.create(new NotificationTask(map));
						runner.execute();
					} else {
						// The URL is taken out of the map so it is not sent along as a report
						// field.
						final String url = map.remove(SDS_URL);
						ReportUtil.send(url, map);
					}
				}
			} catch (final Exception ex) {
			}
		}
	}

	private static String trimStackTrace(String s) throws UnsupportedEncodingException {
		// A trace over 8000 UTF-8 bytes is rebuilt from its first 8000 bytes; a shorter one is
		// returned as it is.
		if (s.getBytes("UTF-8").length > MAX_STACKTRACE_SIZE) {
			if (DebugLog.isDebug()) {
				Log.d("r2core", "ExceptionUtil: Stacktrace over limit.");
			}
			final byte[] b = new byte[MAX_STACKTRACE_SIZE];
			System.arraycopy(s.getBytes("UTF-8"), 0, b, 0, MAX_STACKTRACE_SIZE);
			return new String(b, "UTF-8");
		}
		return s;
	}

	protected static boolean isKeyExpired(String k) {
		// Callers check containsKey first, since this reads the stored time for the key directly.
		return (System.currentTimeMillis() - sKeyMap.get(k)) > sCacheExpiration;
	}

	static class NotificationTask extends AsyncTask<Void, Void, Void> {
		Map<String, String> map;

		public NotificationTask(Map<String, String> map) {
			this.map = map;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The task owns the map; it removes the URL so that only report fields are posted.
			String url = map.remove(SDS_URL);
			ReportUtil.send(url, map);
			return null;
		}
	}
}
