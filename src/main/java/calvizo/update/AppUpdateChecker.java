/*
 * Throttles and starts background update checks, then fetches and parses the server's JSON into
 * version and notification lists. checkForUpdates records the time and launches a
 * VersionCheckTask, which calls parseUpdateResponse off the main thread and posts the filled lists
 * to the callback. The shared lastCheckTime gates repeated calls; the task and ResultDeliverer set
 * it back to 0 on failure so the next call is not blocked. buildCheckUrl reads the server base
 * from the app's manifest meta-data and returns the fetched response body.
 */
package calvizo.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.StringUtils;
import calvizo.core.http.UrlBuilderFactory;
import calvizo.core.task.TaskExecutors;
import calvizo.update.ui.DefaultUpdateCallback;

/**
 * アプリケーションの更新をチェック
 * 
 */
public class AppUpdateChecker {
	
	/**
	 * 前回チェックしてからの経過時間が指定時間未満の場合はHTTPリクエストを送信しない。<br/>
	 * デフォルトは5分
	 */
	private static volatile long minIntervalMillis = 300000;
	
	private static long retryIntervalMillis = 30000;
	
	/**
	 * 前回のチェック時刻
	 */
	static volatile long lastCheckTime = 0L;
	
	/**
	 * アプリケーション更新可否をチェックする（バージョン、多言語対応）
	 * 
	 * @param context
	 * @return チェック処理を実行した場合に true
	 */
	public static boolean checkForUpdates(Context context) {
		return checkForUpdates(context, new DefaultUpdateCallback(context));
	}
	
	/**
	 * アプリケーション更新可否をチェックする（バージョン、多言語対応）
	 * 
	 * @param context
	 * @param callback
	 * @return チェック処理を実行した場合に true
	 */
	public static boolean checkForUpdates(Context context, UpdateCallback callback) {
		// 前回のチェック時刻より 一定時間経過していない場合は終了
		if (System.currentTimeMillis() - lastCheckTime < minIntervalMillis) {
			// Example: a last check at 1,000,000 ms and now 1,200,000 ms gives 200,000, which is
			// under 300,000, so no request is sent.
			return false;
		}
		
		// Recorded before the task starts, so a second call while the check is still running is
		// also throttled.
		lastCheckTime = System.currentTimeMillis();
		
		try {
			// 処理の実行後、「ResultDeliverer」が呼び出される
			TaskExecutors.create(new VersionCheckTask<>(context, callback)).execute(new Void[0]);
			// True means the task was started, not that an update exists; results arrive later
			// through the callback.
			return true;
		} catch (Exception e) {
			// Ignored
		}
		return false;
	}
	
	/**
	 * チェック処理実行時刻を初期化する。<br />
	 * 強制的にチェック処理を実行したい場合に明示的に呼び出すことができる。
	 */
	public static void resetLastCheckTime() {
		// With 0, the elapsed time in the next checkForUpdates call is far larger than the 5
		// minute interval, so that call runs.
		lastCheckTime = 0;
	}
	
	/**
	 * アプリケーションの更新可否をチェックする（単一バージョン）
	 * 
	 * @param pm
	 * @param packageName
	 * @param version
	 * @param sdkVersion Android OS Version
	 * @param locale ロケール名
	 * @param deviceId クライアントが保有するアプリケーション固有ID
	 * @throws NameNotFoundException
	 * @throws JSONException
	 * @throws CoreException
	 */
	static void parseUpdateResponse(PackageManager pm, String packageName, String version, int sdkVersion, 
			String locale, List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList, String deviceId) throws NameNotFoundException, JSONException,
			CoreException {
		// Despite its name, buildCheckUrl returns the fetched response body, so json holds the
		// server's reply.
		String json = buildCheckUrl(pm, packageName, version, String.valueOf(sdkVersion), locale, deviceId);
		
		// A blank reply leaves both lists untouched, and the caller still delivers them empty.
		if (StringUtils.isBlank(json)) {
			return;
		}
		
		JSONObject jsonResults = new JSONObject(json).getJSONObject("results");
		String status = jsonResults.getString("status");
		// Any other status throws, which aborts the whole parse before either list is filled.
		if (!"".equalsIgnoreCase(status)) {
			throw new CoreException("Server status is " + status);
		}
		
		// レスポンスに1件だけ含まれていることが確実な場合のみ処理する
		if (jsonResults.getInt("results_returned") != 1 || !jsonResults.has("application")) {
			// Responses with zero or several results, or with no application object, are only
			// logged in debug mode and otherwise ignored.
			if (DebugLog.isDebug()) {
				Log.d("", json);
			}
			// 対象データなし
			return;
		}
		
		JSONObject jsonApplication = jsonResults.getJSONObject("application");
		if (jsonApplication.has("version")) {
			JSONArray jsonVersions = jsonApplication.getJSONArray("version");
			int len = jsonVersions.length();
			for (int i = 0; i < len; i++) {
				/*
				 * {"versionup_cd":"1","versionup_message":"no
				 * update","app_version":"1.0.0"}
				 */
				JSONObject jVersion = jsonVersions.getJSONObject(i);
				if (jVersion.has("app_version")) {
					String appVersion = jVersion.getString("app_version");
					// Only versions newer than the installed one are kept; for example, installed
					// 1.2.0 against app_version 1.3 compares 2 < 3 and returns 1.
					if (VersionComparator.compareVersions(version, appVersion) > 0) {// 更新対象あり
						AppVersionInfo versionInfo = new AppVersionInfo();
						versionInfo.version = appVersion;
						// An entry that lacks either the code or the message is dropped even when
						// it is newer; locale stays null if absent.
						if (jVersion.has("versionup_cd") && jVersion.has("versionup_message")) {
							versionInfo.versionUpCd = jVersion.getString("versionup_cd");
							versionInfo.message = jVersion.getString("versionup_message");
							if (jVersion.has("locale")) {
								versionInfo.locale = jVersion.getString("locale");
							}
							versionInfoList.add(versionInfo);
						}
					}
				}
			}
		}
		
		
		
		
		if (jsonApplication.has("notification")) {
			JSONArray jsonNotifications = jsonApplication.getJSONArray("notification");
			int len = jsonNotifications.length();
			for (int i = 0; i < len; i++) {
				// Each notification is parsed in its own try, so a missing number, term or data
				// field, or an unparsable date, skips only that entry after a warning log.
				try {
					JSONObject jNotification = jsonNotifications.getJSONObject(i);
					AppNotificationInfo notificationInfo = new AppNotificationInfo();
					notificationInfo.number = Integer.parseInt(jNotification.getString("number"));
					if (jNotification.has("version_from")) {
						notificationInfo.versionFrom = jNotification.getString("version_from");
					}
					if (jNotification.has("version_to")) {
						notificationInfo.versionTo = jNotification.getString("version_to");
					}
					SimpleDateFormat formatTerm = new SimpleDateFormat("");
					notificationInfo.termFrom = formatTerm.parse(jNotification.getString("term_from"));
					notificationInfo.termTo = formatTerm.parse(jNotification.getString("term_to"));
					
					// data is required; each element's name and value go into the property map.
					JSONArray jsonData = jNotification.getJSONArray("data");
					int dataLen = jsonData.length();
					for (int j = 0; j < dataLen; j++) {
						JSONObject jData = jsonData.getJSONObject(j);
						notificationInfo.putProperty(jData.getString("name"), jData.getString("value"));
					}
					if (jNotification.has("locale")) {
						notificationInfo.locale = jNotification.getString("locale");
					}
					notificationInfoList.add(notificationInfo);
				} catch (Exception e) {
					Log.w("", e);
				}
			}
		}
	}
	
	/**
	 * 更新チェック用のVersionを取得する。
	 * 
	 * @param pm
	 * @param packageName
	 * @return
	 * @throws NameNotFoundException
	 */
	static String getVersionName(PackageManager pm, String packageName) throws NameNotFoundException {
		PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		String version = packageInfo.versionName;
		if (DebugLog.isDebug()) {
			Log.d("", packageName);
		}
		return version;
	}
	
	private static String buildCheckUrl(PackageManager pm, String packageName, String appVersion, String osVersion, 
			String locale, String uniqueId) throws NameNotFoundException, CoreException {
		// The server base comes from the application's manifest meta-data under R2_SDS_SERVER_URL;
		// the null check below keeps Uri.parse from receiving null.
		String serverAddress = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
				.getString("R2_SDS_SERVER_URL");
		if (DebugLog.isDebug()) {
			Log.d("", "address:" + serverAddress);
		}
		String url = Uri.withAppendedPath(Uri.parse(serverAddress != null ? serverAddress : ""), "application/")
				.toString();

		// Sends the package name, version, a time-based appKey from RequestSigner, OS version,
		// locale and device id as parameters, and reads the reply as UTF-8.
		return Http.fetchString(UrlBuilderFactory.newBuilder(url)
				.addParam("appIdText", packageName)
				.addParam("versionName", appVersion)
				.addParam("appKey", RequestSigner.sign(packageName))
				.addParam("osVersion", osVersion)
				.addParam("locale", locale)
				.addParam("deviceId", uniqueId)
				.addParam("apiVersion", "1.0")
				.addParam("sdkVersion", "1.0.22")
				.build(), "UTF-8");
	}

	/**
	 * Synchronized on the class; returns defaultLocale when it is set, otherwise the locale of the
	 * context's current resource configuration.
	 */
	public static synchronized Locale getLocale(Context context) {
		if (defaultLocale == null) {
			return context.getResources().getConfiguration().locale;
		}
		return defaultLocale;
	}

	private static Locale defaultLocale;
	
}
