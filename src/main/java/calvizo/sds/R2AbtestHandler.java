/*
 * Keeps an in-memory map from test id to the assigned A/B test case and refreshes it from a server
 * in the background. init starts SendTask unless the map already has entries and the last start is
 * more recent than the check interval. SendTask first loads the assignments cached in
 * SharedPreferences into the map. It then posts them, with the package name, an app key and a
 * device id, to the server's /abtest/ endpoint. When the reply allows writing, it stores the
 * returned array and updates the map. getTestcase only reads the map, so it returns values only
 * once a task has filled it.
 */
package calvizo.sds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calvizo.core.task.TaskExecutor;
import calvizo.core.task.TaskExecutors;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.PostHttpPolicy;
import calvizo.core.util.IdUtil;
import calvizo.core.http.StringUtils;
import calvizo.sds.util.ReportUtil;

/**
 * A/Bテスト システム
 * 
 */
public class R2AbtestHandler {

	public static final String WRITE_FLG_ON = "1";
	public static final String WRITE_FLG_OFF = "0";
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";
	
	private static final String PREFS_NAME = "sds-abtest";
	private static final String PREFS_ABTESTS = "abtests";
	private static final String TEST_ID = "test_id";
	private static final String ABTEST_VERSION_ID = "abtest_version_id";
	private static final String TESTCASE_NAME = "testcase_name";
	private static final String RESULTS = "results";
	private static final String WRITE_FLG = "write_flg";
	private static final String STATUS = "status";
	
	protected R2AbtestHandler() {}

	/**
	 * Written by the background task and read by getTestcase from any thread; a concurrent map
	 * lets both run without extra locking. Entries are added or overwritten but never removed
	 * here.
	 */
	private static final ConcurrentHashMap<String, Abtest> S_ABTEST 
									= new ConcurrentHashMap<String, Abtest>();
	
	/**
	 * Time in milliseconds when init last started a task; 0 until the first one starts.
	 */
	private static volatile long sCheckTimestamp = 0l;
	/**
	 * Default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static volatile long sCheckInterval = 24l * 60 * 60 * 1000;
	
	/**
	 * One assignment as cached and as sent to the server; the fields mirror the test_id,
	 * abtest_version_id and testcase_name JSON keys.
	 */
	static class Abtest {
		public String testId;
		public String abtestVersionId;
		public String testcaseName;
	}
	
	/**
	 * Same as the two-argument form with no listener, so neither completion nor failure is
	 * reported.
	 */
	public static boolean init(Context context) {
		return init(context, null);
	}
	
	public static boolean init(Context context, AbtestListener listener) {
		boolean result = false;
		// The refresh is skipped, returning false, only when the map holds at least one test and
		// less than the interval has passed. For example, with the default interval a call 10
		// hours after the last start returns false, while a call 25 hours after it starts a new
		// task. An empty map always triggers a task.
		if (S_ABTEST.size() > 0 
				&& System.currentTimeMillis() - sCheckTimestamp < sCheckInterval) {
			return result;
		}
		
		// Stamped before the task runs, so the interval counts from the start of a fetch, whether
		// or not that fetch succeeds.
		sCheckTimestamp = System.currentTimeMillis();
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		AsyncTask<Void, Void, Void> task = new SendTask(context, listener);
		TaskExecutor<Void, Void, Void> taskRunner = TaskExecutors.create(task);
		taskRunner.execute();
		// true means only that a task was started, not that data arrived; the listener reports
		// that.
		result = true;
		return result;
	}
	
	/**
	 * Get abtest testcase name. or null.
	 * @param testId test_id
	 * @return test case name.
	 */
	public static String getTestcase(String testId) {
		Abtest abtest = getAbtest(testId);
		// A missing test and a blank case name both give null, so callers cannot tell them apart.
		if (abtest == null || StringUtils.isBlank(abtest.testcaseName)) {
			return null;
		}
		return abtest.testcaseName;
	}
	
	
	private static Abtest getAbtest(String testId) {
		return S_ABTEST.get(testId);
	}
	
	/**
	 * ABTEST情報を更新するインターバルを設定。
	 * (ミリ秒) デフォルト24時間
	 * @param checkInterval
	 */
	public static void setCheckInterval(long checkInterval) {
		// Read by the next init. An interval of 0 or less makes every call start a task, because
		// the elapsed time is never negative.
		sCheckInterval = checkInterval;
	}
	
	private static class SendTask<Params, Progress, Result> 
						extends AsyncTask<Params, Progress, Result> {
		
		private static final int STATUS_SUCCESS = 1;
		private static final int STATUS_FAILED = 2;
		
		private final Context mContext;
		private final AbtestListener mListener;
		/**
		 * Starts as success and is switched to failure on the early return or on an exception;
		 * onPostExecute reads it on the main thread after doInBackground finishes.
		 */
		private int mStatusCode = STATUS_SUCCESS;
		private Exception mException;
		
		public SendTask(Context context, AbtestListener listener) {
			super();
			mContext = context;
			mListener = listener;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected Result doInBackground(Params... params) {
			try {
				PackageManager pm = mContext.getPackageManager();
				String packageName = mContext.getPackageName();
				if (packageName == null) {
					if (DebugLog.isDebug()) {
						Log.d("r2core", "Request was canceled."
								+ " PackageName is null.");
					}
					// No exception is recorded on this path, so the listener's onError receives
					// null.
					mStatusCode = STATUS_FAILED;
					return null;
				}
				
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares no meta-data; the default
				// server URL is used then.
				String baseUrl = info.metaData == null ? null
						: info.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY);
				// Fallback when the manifest has no meta-data or lacks the key.
				if (baseUrl == null) baseUrl = R2SDSConstants.DEFAULT_SERVER_URL;
				String apiURL = baseUrl + "/abtest/";
				
				HashMap<String, String> postParams = new HashMap<String, String>();
				
				postParams.put("appIdText", packageName);
				postParams.put("appKey", ReportUtil.createAppKey(packageName));
				
				String deviceId = IdUtil.getUUID(mContext);
				postParams.put("deviceId", deviceId);

				SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME , Context.MODE_PRIVATE);
				// JSON array saved from the last accepted server reply. It is null on the first
				// run, and then only the app and device parameters are posted.
				String utf8JsonData = prefs.getString(PREFS_ABTESTS, null);
				if (utf8JsonData != null) {
					JSONArray jarry = new JSONArray(utf8JsonData);
					
					int cnt = jarry.length();
					for(int i = 0; i < cnt; i++) {
						JSONObject o = (JSONObject)jarry.getJSONObject(i);
						Abtest abtest = new Abtest();
						abtest.testId = o.getString(TEST_ID);
						abtest.abtestVersionId = o.getString(ABTEST_VERSION_ID);
						abtest.testcaseName = o.getString(TESTCASE_NAME);
						// Cached values go into the map before the request, so getTestcase has
						// them even if the network call then fails.
						S_ABTEST.put(abtest.testId, abtest);
						// Indexed form keys; e.g. the second cached test yields abtests[1].testId,
						// abtests[1].abtestVersionId and abtests[1].testcaseName.
						postParams.put("abtests[" + i + "].testId", 
								abtest.testId);
						postParams.put("abtests[" + i + "].abtestVersionId", 
								abtest.abtestVersionId);
						postParams.put("abtests[" + i + "].testcaseName", 
								abtest.testcaseName);

						if (DebugLog.isDebug()) {
							StringBuilder sb = new StringBuilder();
							sb.append("PUT ABTEST CACHE MAP testId = ");
							sb.append(o.getString(TEST_ID));
							sb.append(" abtestVersionId = ");
							sb.append(o.getString(ABTEST_VERSION_ID));
							sb.append(" testcaseName = ");
							sb.append(o.getString(TESTCASE_NAME));
							Log.d("r2core", sb.toString());
						}
						
					}
				}
				if (DebugLog.isDebug()) {
					Log.d("r2core", "ABTEST API REQUEST URL = " + apiURL);
					for(Map.Entry<String, String> entry : postParams.entrySet()) {
						Log.d("r2core", "ABTEST API REQUEST PARAM " + 
								entry.getKey() + " = " + entry.getValue());
					}
				}
				
				String responseJson = Http.fetchString(apiURL, "UTF-8", 
										new PostHttpPolicy(postParams));
				if (DebugLog.isDebug()) {
					Log.d("r2core", "ABTEST API RESPONSE JSON = " + 
							responseJson);
				}
				JSONObject jobj = new JSONObject(responseJson);
				JSONObject results = jobj.getJSONObject(RESULTS);
				// The reply needs both a status of OK and a write flag of "1". Any other reply
				// leaves the stored cache and the map as they were loaded above.
				if (STATUS_OK.equals(results.getString(STATUS))
						&& WRITE_FLG_ON.equals(results.getString(WRITE_FLG))) {
					JSONArray jarry = results.getJSONArray(PREFS_ABTESTS);
					SharedPreferences.Editor editor = prefs.edit();
					// The whole returned array replaces the stored one, so the next run posts
					// exactly what the server last sent. commit writes synchronously, here on the
					// background thread.
					editor.putString(PREFS_ABTESTS, jarry.toString());
					editor.commit();

					int cnt = jarry.length();
					for(int i = 0; i < cnt; i++) {
						JSONObject o = (JSONObject)jarry.getJSONObject(i);
						final String testId = o.getString(TEST_ID);
						// An existing entry is updated in place and put back; tests absent from
						// the reply keep their earlier values in the map.
						Abtest abtest = getAbtest(testId);
						if (abtest == null) {
							abtest = new Abtest();
							abtest.testId = testId;
						}
						abtest.abtestVersionId = o.getString(ABTEST_VERSION_ID);
						abtest.testcaseName = o.getString(TESTCASE_NAME);
						S_ABTEST.put(testId, abtest);

						if (DebugLog.isDebug()) {
							StringBuilder sb = new StringBuilder();
							sb.append("UPDATE ABTEST CACHE MAP testId = ");
							sb.append(testId);
							sb.append(" abtestVersionId = ");
							sb.append(o.getString(ABTEST_VERSION_ID));
							sb.append(" testcaseName = ");
							sb.append(o.getString(TESTCASE_NAME));
							Log.d("r2core", sb.toString());
						}
					}
				}
				
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					Log.d("r2core", "Failed to get abtest data.", e);
				}
				// Any JSON, package or network failure ends here, and map entries put before the
				// failure remain.
				mStatusCode = STATUS_FAILED;
				mException = e;
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Result result) {
			if (mListener != null) {
				// Runs on the main thread; without a listener the outcome is dropped.
				switch (mStatusCode) {
				case STATUS_SUCCESS:
					mListener.onInitialized();
					break;
				case STATUS_FAILED:
					mListener.onError(mException);
					break;
				default:
					mListener.onError(null);
				}
			}
		}
	}
	
	public static interface AbtestListener {
		void onInitialized();
		void onError(Exception e);
	}
	
}
