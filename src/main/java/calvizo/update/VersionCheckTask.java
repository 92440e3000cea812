/*
 * Runs one update check as an AsyncTask. onPreExecute captures the locale string on the thread
 * that calls execute. doInBackground then reads the package version, fills two fresh lists through
 * parseUpdateResponse and posts them to the main looper in a ResultDeliverer instead of using
 * onPostExecute. Any failure is only logged in debug mode and resets lastCheckTime, and in that
 * case the callback is not called.
 */
package calvizo.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.http.DebugLog;
import calvizo.core.http.InstallId;

/**
 * アプリ更新チェックタスク
 * 
 */
class VersionCheckTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	private final Context context;
	
	final UpdateCallback callback;
	
	/**
	 * Set in onPreExecute before doInBackground reads it; AsyncTask runs onPreExecute before
	 * starting the background work.
	 */
	private String locale;
	
	public VersionCheckTask(Context context, UpdateCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		try {
			PackageManager pm = context.getPackageManager();
			
			String packageName = context.getPackageName();
			String version = AppUpdateChecker.getVersionName(pm, packageName);
			
			List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
			List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();
			
			AppUpdateChecker.parseUpdateResponse(pm, packageName, version, Build.VERSION.SDK_INT, locale, versionInfoList, notificationInfoList, InstallId.getInstallId(context));
			if (DebugLog.isDebug()) {
				Log.d("", "versionInfoList:" + versionInfoList);
				Log.d("", "notificationInfoList:" + notificationInfoList);
			}
			new Handler(Looper.getMainLooper()).post(new ResultDeliverer(this, versionInfoList, notificationInfoList));
		} catch (Exception e) {
			if (DebugLog.isDebug()) {
				Log.d("", "Failed to send data.", e);
			}
			// Without this reset, a failed request would block new checks for the full interval.
			AppUpdateChecker.lastCheckTime = 0L;
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		locale = AppUpdateChecker.getLocale(context).toString();
	}
	
}
