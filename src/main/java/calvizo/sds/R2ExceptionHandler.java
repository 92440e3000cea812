/*
 * Records uncaught exceptions to a text file and uploads that file on a later start. init creates
 * one handler per process and installs it as the default uncaught exception handler. It keeps the
 * previous handler, so each crash is passed on after the report is written. Before installing,
 * init uploads any report left by an earlier run. sendReport parses the name:value lines written
 * by printReport back into form fields and posts them on a background task to the server's
 * /report/ endpoint. The server URL comes from setServerUrl, else the manifest meta-data, else the
 * built-in default.
 */
package calvizo.sds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;

import calvizo.core.task.TaskExecutor;
import calvizo.core.task.TaskExecutors;
import calvizo.core.http.DebugLog;
import calvizo.core.util.DialogUtil;
import calvizo.core.http.IoUtils;
import calvizo.sds.util.ReportUtil;

/**
 *<div lang="ja">
 *プログラム中未捕捉例外のレポーティグをサーバサイドに送信する。
 *予め<code>init()</code>メソッドを呼び出してシステムを初期化が必要になります。
 *</div>
 *<div lang="en">
 *Send report of an uncaught exception in application to server side.<br />
 *Call <code>init()</code> method at first.
 *</div>
 * 
 */
public class R2ExceptionHandler 
				implements Thread.UncaughtExceptionHandler {

	private static final String R2EXCEPTION_TXT_FILE = "R2EXCEPTION.txt";
	private static final char LINE_SEPARATOR = '\n';
	private static final char PARAM_SEPARATOR = ':';

	//Lazily created singleton (double-checked locking)
	private static volatile R2ExceptionHandler sExceptionHandler;

	/**
	 * Stays 0, and the name stays null, if the package lookup failed; printReport retries the
	 * lookup in that case.
	 */
	private int mVersionCode;
	private String mVersionName;
	
	/*package*/ Context mContext;
	/*package*/ File mReportFile;
	/*package*/ Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	/**
	 * Public, so a handler can be built without installing it; only init registers it with Thread.
	 */
	public R2ExceptionHandler(Context context, File reportFile) {
		super();
		this.mContext = context;
		this.mReportFile = reportFile;
		
		initVersionInfo(this.mContext);
	}
	
	private void initVersionInfo(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			this.mVersionName = packageInfo.versionName;
			this.mVersionCode = packageInfo.versionCode;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		
		// The report is written before delegating, because the previous handler may end the
		// process.
		printReport(thread, throwable);

		// Null when no default handler was installed before init.
		if (this.mDefaultExceptionHandler != null) {
			this.mDefaultExceptionHandler.uncaughtException(thread, throwable);
		}
		
	}
	
	public void setDefaultExceptionHandler(
				Thread.UncaughtExceptionHandler defaultExceptionHandler) {
		this.mDefaultExceptionHandler = defaultExceptionHandler;
	}
	
	/**
	 * Writes one field per line as name:value, e.g. "versionCode:12", followed by the stack trace;
	 * sendReport relies on these exact names and the ':' separator. A new FileOutputStream
	 * truncates the file, so only the latest crash is kept. Any failure is logged and swallowed,
	 * so the crash still reaches the previous handler.
	 */
	protected void printReport(Thread thread, Throwable throwable) {
		
		PrintWriter printWriter = null;
		try {
			// The report path may be supplied by the caller, so its directory is created if
			// absent.
			if (!this.mReportFile.getParentFile().exists()) {
				this.mReportFile.getParentFile().mkdirs();
			}
			printWriter = new PrintWriter(new FileOutputStream(this.mReportFile));
		
			if (this.mVersionName == null || this.mVersionCode == 0) {
				initVersionInfo(this.mContext);
			}
			
			// Both version lines are skipped unless the name is non-null and the code is non-zero,
			// so the report carries either both or neither.
			if (this.mVersionName != null && this.mVersionCode != 0) {
				printWriter.write("versionName");
				printWriter.write(PARAM_SEPARATOR);
				printWriter.write(this.mVersionName);
				printWriter.write(LINE_SEPARATOR);
				
				printWriter.write("versionCode");
				printWriter.write(PARAM_SEPARATOR);
				printWriter.write(String.valueOf(this.mVersionCode));
				printWriter.write(LINE_SEPARATOR);
			}

			printWriter.write("deviceName");
			printWriter.write(PARAM_SEPARATOR);
			printWriter.write(Build.DEVICE);
			printWriter.write(LINE_SEPARATOR);
			
			printWriter.write("modelName");
			printWriter.write(PARAM_SEPARATOR);
			printWriter.write(Build.MODEL);
			printWriter.write(LINE_SEPARATOR);
		
			printWriter.write("osVersion");
			printWriter.write(PARAM_SEPARATOR);
			printWriter.write(Build.VERSION.SDK);
			printWriter.write(LINE_SEPARATOR);

			printWriter.write("date");
			printWriter.write(PARAM_SEPARATOR);
			// Milliseconds since the epoch at the time of the crash.
			printWriter.write(String.valueOf(System.currentTimeMillis()));
			printWriter.write(LINE_SEPARATOR);
			
			printWriter.write("exceptionType");
			printWriter.write(PARAM_SEPARATOR);
			// Always "0" for the uncaught exceptions written here.
			printWriter.write("0");
			printWriter.write('\n');
			
			printWriter.write("stackTrace");
			printWriter.write(PARAM_SEPARATOR);
			// This header holds only the class name. sendReport takes the text after its first ':'
			// as errorName and treats every following line as stack trace.
			printWriter.write(throwable.getClass().getName());
			printWriter.write('\n');

			// Writes the throwable's own description line, then one line per frame and any causes.
			throwable.printStackTrace(printWriter);
			
			printWriter.flush();
			
		} catch (Exception e) {
			Log.w("r2core", e);
		} finally {
			IoUtils.closeQuietly(printWriter);
		}
		
	}
	
	@Deprecated
	protected PackageInfo getPackageInfo() {
		return getPackageInfo(this.mContext);
	}
	
	/**
	 * Returns null on any lookup failure instead of throwing.
	 */
	protected static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e) {}
		return packageInfo;
	}
	
	/**
	 * <div lang="ja">未捕捉例外処理ハンダロードを設定する。</div>
	 * <div lang="en">Set handler for uncaught exception.</div>
	 * @param context Context
	 */
	public static void init(Context context) {
		// Default location is the file R2EXCEPTION.txt in the app-private files directory.
		File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
		init(context, reportFile);
	}
	
	public static void init(Context context, File file) {
		// Double-checked locking on the volatile field: only the first successful call installs a
		// handler, and later calls return at once.
		if (sExceptionHandler == null) {
			synchronized(R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					try {
						if (file != null && file.exists()) {
							// Uploading before installing queues the report from the last run
							// before this run can overwrite the file.
							sendReport(context, file);
						}
						// The application context is kept because the handler lives as long as the
						// process.
						sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), file);
						sExceptionHandler.setDefaultExceptionHandler(
								Thread.getDefaultUncaughtExceptionHandler());
						Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
					} catch (Exception e) {
						// If setup throws before the field is assigned, the field stays null and a
						// later init tries again.
						if (DebugLog.isDebug()) {
							Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 前回起動時に例外が発生した場合は事前にダイアログを表示して送信された場合には前回の例外レポートを送信する。<br />
	 * <code>sender</code>に<code>null</code>を指定することによりダイアログは表示されない。
	 * @param context application context
	 * @param titleResId title resId of dialog.
	 * @param messageResId message resId of dialog.
	 * @param sender sender of response.
	 */
	@Deprecated
	public static void init(Context context, int titleResId, int messageResId, OnSendListener sender) {
		if (sExceptionHandler == null) {
			synchronized(R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
					if (reportFile != null && reportFile.exists()) {
						// With a listener and an Activity, the user is asked first and the
						// listener does the sending. Otherwise the report is uploaded without
						// asking.
						if (sender != null && context instanceof Activity) {
							showDialog((Activity)context, titleResId, messageResId, sender, reportFile);
						} else {
							sendReport(context, reportFile);
						}
					}
					// The file is passed even when it does not exist yet, since it is the target
					// for future crash reports.
					sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
					sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
					Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
				}
			}
		}
	}
	
	/**
	 * Only the confirm button has an action: it hands the file to the listener and then deletes
	 * it. Declining leaves the file, so a later call of the dialog form of init shows the dialog
	 * again.
	 */
	private static void showDialog(final Activity activity, int titleResId, int messageResId, final OnSendListener sender, final File reportFile) {
		DialogUtil.createConfirmDialog(activity, titleResId, messageResId, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sender.onSend(activity, reportFile);
								if (!reportFile.delete()) {
									Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
								}
							}
			
						}, null).show();
	}
	
	/**
	 * Reads the whole report synchronously on the caller's thread, then hands the upload to a
	 * background task. It returns without sending when the package manager or package name is
	 * unavailable, and read or lookup errors are swallowed.
	 */
	public static void sendReport(Context context, File reportFile) {
		BufferedReader onlyReadObject = null;
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			if (pm == null || packageName == null) {
				return;
			}
			
			String baseUrl = getServerUrl(pm, packageName);
			String url = baseUrl + "/report/";

			HashMap<String, String> postParams = new HashMap<String, String>(9);
			postParams.put("appIdText", packageName);
			
			onlyReadObject = new BufferedReader(new FileReader(reportFile), 8192); // 8KB
			StringBuilder sb = new StringBuilder(255);
			// startFlg marks the end of the header fields; locationFlg records that errorLocation
			// has been taken.
			boolean startFlg = false;
			boolean locationFlg = false;
			while(onlyReadObject.ready()) {
				String line = onlyReadObject.readLine();
				if (!startFlg) {
					if (line.startsWith("versionName")) {
						// The substring skips the name and its ':'; e.g. "osVersion:19" yields
						// "19".
						postParams.put("versionName", 
								line.substring("versionName".length()+1));
					} else if (line.startsWith("versionCode")) {
						postParams.put("versionCode", 
								line.substring("versionCode".length()+1));
					} else if (line.startsWith("deviceName")) {
						postParams.put("deviceName", 
								line.substring("deviceName".length()+1));
					} else if (line.startsWith("modelName")) {
						postParams.put("modelName", 
								line.substring("modelName".length()+1));
					} else if (line.startsWith("osVersion")) {
						postParams.put("osVersion", 
								line.substring("osVersion".length()+1));
					} else if (line.startsWith("date")) {
						postParams.put("date", 
								line.substring("date".length()+1));
					} else if (line.startsWith("exceptionType")) {
						postParams.put("exceptionType", 
								line.substring("exceptionType".length()+1));
					} else if (line.startsWith("stackTrace")) {
						// errorName is the text after the first ':'; e.g.
						// "stackTrace:java.lang.IllegalStateException" gives
						// "java.lang.IllegalStateException".
						postParams.put("errorName", 
								line.substring(line.indexOf(PARAM_SEPARATOR)+1));
						startFlg = true;
					} else if (line.contains("Exception:") || line.contains("Error:")) {
						postParams.put("errorName", 
								line.substring(0, line.indexOf(PARAM_SEPARATOR)));
						startFlg = true;
					}
					// Lines up to and including the start marker are never added to the trace.
					continue;
				}
				if (!locationFlg) {
					// The first line after the marker, trimmed, becomes errorLocation and is also
					// kept in the trace.
					postParams.put("errorLocation", line.trim());
					locationFlg = true;
				}
				sb.append(line).append(LINE_SEPARATOR);
			}
			// An empty string when no marker line was found.
			postParams.put("stackTrace", sb.toString());

			@SuppressWarnings({ "rawtypes", "unchecked" })
			AsyncTask<Void, Void, Void> task = 
					new SendTask(url, postParams, reportFile);
			TaskExecutor<Void, Void, Void> taskRunner = TaskExecutors.create(task);
			taskRunner.execute();

		} catch (Exception e) {
			IoUtils.closeQuietly(onlyReadObject);
		} finally {
			IoUtils.closeQuietly(onlyReadObject);
		}
	}
	
	/**
	 * Precedence is the value from setServerUrl, then the manifest meta-data, then
	 * DEFAULT_SERVER_URL.
	 */
	private static String getServerUrl(PackageManager pm, String packageName)
			throws PackageManager.NameNotFoundException {
		String serverUrl = null;
		if (sServerUrl != null) {
			serverUrl = sServerUrl;
		} else {
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				serverUrl = info.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY);
			}
		}
		if (serverUrl == null) serverUrl = R2SDSConstants.DEFAULT_SERVER_URL;
		return serverUrl;
	}
	
	/**
	 * Affects only later sendReport calls; null restores the lookup from the manifest.
	 */
	public static void setServerUrl(String serverUrl) {
		sServerUrl = serverUrl;
	}
	
	private static String sServerUrl = null;
	
	private static class SendTask<Params, Progress, Result> 
					extends AsyncTask<Params, Progress, Result> {

		private final String url;
		private final HashMap<String, String> postParams;
		private final File reportFile;
		
		public SendTask(String url, HashMap<String, String> postParams, File reportFile) {
			super();
			this.url = url;
			this.postParams = postParams;
			this.reportFile = reportFile;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Result doInBackground(Params... params) {
			try {
				// Failures are ignored, and nothing is reported back to the caller.
				ReportUtil.send(this.url, this.postParams, this.reportFile);
			} catch (Exception e) {
			}
			return null;
		}
	}
	
	/**
	 * サーバー送信アクション
	 */
	public interface OnSendListener {
		/**
		 * Called on the main thread from the dialog's confirm button. The file is deleted right
		 * after this returns, so any reading must finish within the call.
		 */
		void onSend(Activity activity, File file);
	}
	
}
