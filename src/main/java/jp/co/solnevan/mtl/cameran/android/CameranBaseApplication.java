/*
 * Holds app-wide state in static fields, set up in onCreate: crash reporting, version and API
 * client, debug flags, the subclass hook, image loader, screen metrics and a download manager. Any
 * throwable during setup shows a retry message and exits the process. Static helpers share this
 * state: a one-shot fragment map, a pending-object list and a map of download ids to filter keys.
 * The analytics tracker is created lazily.
 */
package jp.co.solnevan.mtl.cameran.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.leanplum.LeanplumApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.CameranLogger;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.common.android.api.header.AnalyticsHeaders;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DebugMode;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DebugLog;
import calvizo.core.http.DisplayUtils;

/**
 * カメラン用の状態変数
 * 
 */
public class CameranBaseApplication extends LeanplumApplication {

	/**
	 * app_name
	 */
	public static String appName;
	
	/**
	 * バージョン名.
	 */
	public static String appVersion;

	/**
	 * スクリーンの解像度(横ピクセル)
	 */
	public static int screenWidth;
	
	/**
	 * スクリーンの解像度(縦ピクセル)
	 */
	public static int screenHeight;

	/**
	 * スクリーンの密度
	 */
	public static int screenDpi;

	/**
	 * 実際のスクリーンの密度
	 */
	public static float density;
	
	/**
	 * 幅 / 320
	 */
	public static float widthScale;
	
	/**
	 * 25dp をピクセルに切り上げたサイズ
	 */
	public static int touchSizePx;

	private static final String logTag = CameranApp.class.getSimpleName();

	/**
	 * Created only in onCreate, so cacheAccount and the other list helpers need onCreate to have
	 * run.
	 */
	public static List<Object> pendingObjects;

	private static HashMap<Integer, Fragment> holders;

	public static com.mozillaonline.providers.DownloadManager downloadManager;
	/**
	 * Maps download ids to filter keys; removeCached, isDownloading and releaseCache look up,
	 * remove and clear entries here.
	 */
	public static final LongSparseArray<String> downloadingFilterKeys = new LongSparseArray<String>();

	/**
	 * Cache-path thumbnails are 96 px at density 2.0 or more and 64 px below, so density 1.5 gives
	 * 64; other paths get the full screen width.
	 */
	public static int getThumbnailSize(Context context, boolean isCachePath) {
		if (isCachePath) {
			if(CameranBaseApplication.density >= 2.0) {
				return 96;
			} else {
				return 64;
			}
		} else {
			return CameranBaseApplication.screenWidth;
		}
	}

	/**
	 * Read once at class load; null if decryption throws, and getTracker then returns null.
	 */
	private static final String trackingId = readTrackingId();

	/**
	 * Synchronized so concurrent first calls create one tracker; in debug mode it runs dry, so
	 * hits are not sent.
	 */
	public static synchronized Tracker getTracker(Context context) {
		if (tracker == null && trackingId != null) {
			GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
			ga.setDryRun(DebugMode.isDebug());
			tracker = ga.newTracker(trackingId);
		}
		return tracker;
	}

	private static Tracker tracker;

	private static CameranBaseApplication instance;

	public static CameranBaseApplication getInstance() {
		return instance;
	}

	public static List<Object> getPendingObjects() {
		return pendingObjects;
	}

	/**
	 * Removes the entry it returns, so a second call with the same id gives null.
	 */
	public static Fragment getRequestFragment(int id) {
		Fragment ret = null;
		if (holders != null) {
			ret = holders.get(id);
			holders.remove(id);
		}
		return ret;
	}

	@SuppressLint("UseSparseArrays")
	public static void registerRequestFragment(int id, Fragment fragment) {
		if (holders == null) {
			holders = new HashMap<Integer, Fragment>();
		}
		holders.put(id, fragment);
	}

	/**
	 * Cancels one download only when a manager exists, keys are tracked and the id is not -1.
	 */
	public static void removeCached(long samsId) {
		if (CameranBaseApplication.downloadManager != null) {
			if (CameranBaseApplication.downloadingFilterKeys.size() != 0 && samsId != -1) {
				CameranBaseApplication.downloadManager.remove(samsId);
				CameranBaseApplication.downloadingFilterKeys.remove(samsId);
			}
		}
	}

	public static void cacheAccount(Object obj) {
		pendingObjects.add(obj);
	}

	public static void retainAccounts(List<ApiResponseSnsAccountsAccountDto> objList) {
		pendingObjects.addAll(objList);
	}

	/**
	 * Linear scan of tracked keys; TextUtils.equals treats two nulls as equal.
	 */
	public static boolean isDownloading(String path) {
		boolean result = false;

		if (CameranBaseApplication.downloadManager != null) {
			if (CameranBaseApplication.downloadingFilterKeys.size() != 0) {
				for (int i = 0; i < CameranBaseApplication.downloadingFilterKeys.size(); i++) {
					if (TextUtils.equals(CameranBaseApplication.downloadingFilterKeys.valueAt(i), path)) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Scale against a 320-pixel width, so 720 px gives 2.25.
	 */
	private float computeWidthScale(int width) {
		float scale =  (float) width / (float) 320;
		return scale;
	}

	/**
	 * Collects every tracked id so the manager removes them in one call, then empties the map.
	 */
	public static void releaseCache() {
		if (CameranBaseApplication.downloadManager != null) {
			if (CameranBaseApplication.downloadingFilterKeys.size() != 0) {
				long[] ids = new long[CameranBaseApplication.downloadingFilterKeys.size()];
				for (int i = 0; i < CameranBaseApplication.downloadingFilterKeys.size(); i++) {
					ids[i] = CameranBaseApplication.downloadingFilterKeys.keyAt(i);
				}
				CameranBaseApplication.downloadManager.remove(ids);
				CameranBaseApplication.downloadingFilterKeys.clear();
			}
		}
	}

	public static void releaseAccount(Object obj) {
		pendingObjects.remove(obj);
	}

	public static void releaseAccounts(List<ApiResponseSnsAccountsAccountDto> objList) {
		pendingObjects.removeAll(objList);
	}

	private static String readTrackingId() {
		String read = null;
		try {
			read = CipherUtils.decrypt("", false);
		} catch (CoreException e) {
			read = null;
		}
		return read;
	}

	private String getAppVersion() {
		// バージョン名
		final PackageManager pm = getApplicationContext().getPackageManager();
		// Stays empty if the package lookup fails.
		String version = "";
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 自身のパッケージ名なので何もしない
		}
		return version;
	}

	private float getDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * MultiDex must be installed before any class from a secondary dex file loads.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(this);
	}

	/**
	 * 子アプリ毎の設定 (サブクラスで上書きする)
	 */
	public void initSettings() {
	}

	@Override
	public void onCreate() {
		// Set first so getInstance works for code running during the rest of setup.
		instance = this;
		try {
			Fabric.with(this, new com.crashlytics.android.Crashlytics());

			Logger.debug(logTag, "onCreate");

			// バージョン名の取得〜設定
			CameranBaseApplication.appVersion = getAppVersion();
			AnalyticsHeaders.setAppVersion(CameranBaseApplication.appVersion);
			// the API server's URL is the manifest's meta-data, read through this context
			CameranApiClient.init(this);

			// UUIDの設定
			AnalyticsHeaders.setUuid(UserInfoManager.getInstance(getApplicationContext()).getOrCreateUuid());

			// A disabled camera turns on both debug and test mode.
			DebugMode.setDebug(!FeatureFlags.isCameraEnabled());

			FeatureFlags.setTestMode(!FeatureFlags.isCameraEnabled());

			// 子アプリ毎に編集可能な設定をします
			initSettings();

			// These run after initSettings, so a subclass cannot enable logging there.
			DebugMode.setLoggingEnabled(false);

			FeatureFlags.setVerboseMode(false);			
			
			DebugLog.setDebug(false);

			com.sybevia.android.DebugConfig.setEnabled(false);
			
			CameranLogger.setDebugEnabled(false);

			// 画像ローダーの初期化
			com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(new ImageLoaderConfiguration.Builder(
					getApplicationContext()).defaultDisplayImageOptions(
					ImageDisplayHelper.createOptions(true)).build());
			// Both image caches are emptied on every start.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();

			// app_nameの取得
			CameranBaseApplication.appName = getString(R.string.app_name);

			CameranBaseApplication.screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
			CameranBaseApplication.screenHeight = DisplayUtils.getScreenHeight(getApplicationContext());
			CameranBaseApplication.screenDpi = DisplayUtils.getRealScreenHeight(getApplicationContext());
			CameranBaseApplication.density = getDensity();
			CameranBaseApplication.widthScale = computeWidthScale(CameranBaseApplication.screenWidth);
			// Density 1.5 gives 37.5, rounded up to 38 px.
			CameranBaseApplication.touchSizePx = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
			CameranBaseApplication.pendingObjects = new ArrayList<Object>();

			CameranBaseApplication.downloadManager = new com.mozillaonline.providers.DownloadManager(getContentResolver(), getPackageName());

		} catch (Throwable e) {
			// Failures from any step, initSettings included, land here; the process then exits
			// with status 1.
			Logger.error(e);
			LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_try_again);
			System.exit(1);
		}
	}
	
	

}
