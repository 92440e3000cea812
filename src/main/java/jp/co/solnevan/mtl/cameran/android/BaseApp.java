/*
 * Application subclass whose onCreate sets up the app once per process. It sets up the image
 * loader and forces the debug and logging switches off. It then fills the public static fields
 * with the app name, version, OpenGL ES support, screen size, density and status bar height,
 * copies the wallpaper JSON into preferences if none is stored, and creates the download manager.
 * If any Throwable occurs in these steps, the process exits. The static helpers below read those
 * fields, the download manager, the tracked download ids, the account list and the
 * per-request-code fragment map, so they give useful results only after onCreate has run.
 */
package jp.co.solnevan.mtl.cameran.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.leanplum.LeanplumApplication;
import com.sybevia.android.DebugConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.android.util.CameranLogger;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.p;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.DebugLog;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.api.header.AnalyticsHeaders;

/**
 * Startup and shared state live in static members, so every caller in the process sees the same
 * values.
 */
public class BaseApp extends LeanplumApplication {
	/**
	 * TAG
	 */
	private static final String TAG = CameranApp.class.getSimpleName();

	/**
	 * OpenGLES2.0使用可否フラグ
	 */
	public static boolean USE_OPENGLES20 = false;

	/**
	 * OpenGLES2.0でmediumpのみを使用するか
	 */
	public static boolean USE_OPENGL_MEDIUMP_ONLY = false;

	/**
	 * アプリ名
	 */
	public static String APP_NAME;

	/**
	 * バージョン名
	 */
	public static String APP_VERSION_NAME;

	/**
	 * 画面の解像度(横)
	 */
	public static int WINDOW_WIDTH;

	/**
	 * 画面の解像度(縦)
	 */
	public static int WINDOW_HEIGHT;

	/**
	 * 画面の解像度(縦) ※実機情報
	 */
	public static int WINDOW_HEIGHT_REAL;

	/**
	 * 画面密度(DisplayMetrics.density)
	 */
	public static float DISPLAY_DENSITY;

	/**
	 * 画面幅320px基準の密度比
	 */
	public static float DISPLAY_DENSITY_ACT;

	/**
	 * Estimated as 25 dp rounded up, not measured from the window.
	 */
	public static int STATUSBAR_HEIGHT;

	/**
	 * Xperiaの機種一覧
	 */
	private static final String XPERIA_LIST = "/E15i/X2/X10i/U20i/E10i/X1/ST25i/ST21i2/ST21i/LT30p/MT27i/LT26i/LT26ii/ST18i/MK16i/R800i/LT22i/MT11i/MT15i/SK17i/ST15i/LT28h/ST27i/LT18i/LT15i/ST17i/W960i/W950i/U8i/U5i/U1i/P990i/P1i/M600i/M1i/WT19i/G900/G700/ST27a/ST26i/ST26a/ST25a/ST23i/ST23a/ST21a2/ST21a/MT25i/LT30a/LT30at/LT28at/LT28i/LT29i/LT26w/LT25i/LT25c/C1604/C1605/C6502/C6503/C6506/L35h/C6602/C6603/C6606/L36h/SO-02E/C5302/C5303/C5306/M35c/M35h/C2104/C2105/S36h/C5502/C5503/M36h/SO-04E/";

	/**
	 * DownloadManager
	 */
	public static DownloadManager downloadManager;

	/**
	 * DownloadTaskIds
	 */
	public static final android.support.v4.util.LongSparseArray<String> downloadIds = new android.support.v4.util.LongSparseArray<String>();

	/**
	 * 起動時に選択した各SNSアカウントのリスト
	 */
	public static List<Object> accountList;

	/**
	 * バージョン情報(メジャー.マイナー.リビジョン)
	 *
	 */
	public static class VersionInfo {
		/** メジャーバージョン */
		private int mMajor = -1;
		/** マイナーバージョン */
		private int mMinor = -1;
		/** リビジョン */
		private int mRevision = -1;

		/**
		 * コンストラクタ<br>
		 * versionNameはx.x.xの形式
		 * @param versionName バージョン名(x.x.x)
		 */
		public VersionInfo(String versionName) {
			// バージョン名はM.m.r（メジャー.マイナー.リビジョン）の構成
			if (StringUtils.isEmpty(versionName)) {
				// A null or empty name leaves all three parts at -1.
				return;
			}

			// 解析
			String[] verArr = versionName.split("\\.");
			// Each part is parsed only if present, and a part that is not an integer is logged and
			// stays -1 while later parts are still tried: "5.2" gives 5, 2, -1 and "5.x.1" gives
			// 5, -1, 1.
			if (verArr != null && verArr.length >= 1) {
				try {
					mMajor = Integer.parseInt(verArr[0]);
				} catch (NumberFormatException e) {
					Logger.logException(e);
				}

				// 1つ目区切りがある場合、minorバージョンのパースへ
				if (verArr != null && verArr.length >= 2) {
					try {
						mMinor = Integer.parseInt(verArr[1]);
					} catch (NumberFormatException e) {
						Logger.logException(e);
					}

					// 2つ目区切りがある場合、リビジョンバージョンのパースへ
					if (verArr != null && verArr.length >= 3) {
						try {
							mRevision = Integer.parseInt(verArr[2]);
						} catch (NumberFormatException e) {
							Logger.logException(e);
						}
					}
				}
			}
		}

		/**
		 * メジャーバージョンを取得する。
		 *
		 * @return メジャーバージョン
		 */
		public int getMajorVer() {
			// Returns -1 when the major part was missing or could not be parsed.
			return this.mMajor;
		}

		/**
		 * マイナーバージョンを取得する。
		 *
		 * @return マイナーバージョン
		 */
		public int getMinorVer() {
			return this.mMinor;
		}

		/**
		 * リビジョンを取得する。
		 *
		 * @return リビジョン
		 */
		public int getRevision() {
			return this.mRevision;
		}
	}

	/**
	 * requestCode毎に保持するFragmentのインスタンス
	 */
	private static HashMap<Integer, CommonFragment> mFragmentForResult;

	@Override
	public void onCreate() {
		try {
			Logger.debug(TAG, "onCreate");

			// 画像読込ライブラリ
			ImageLoader loader = ImageLoader.getInstance();
			// Initialises the shared ImageLoader from the application context, then empties its
			// memory and disk caches, so no cached image from a previous launch is reused.
			loader.init(p.a(getApplicationContext()));
			loader.clearMemoryCache();
			loader.clearDiskCache();

			jp.co.solnevan.mtl.cameran.common.android.util.ConfigUtil.setDebug(false);

			ConfigUtil.setDebug(false);

			// トークンの連携先ディレクトリ
			setDefaultTokenDirectory();

			// Copies the common ConfigUtil debug flag, forced false just above, into its log
			// output switch, so log output follows that flag.
			jp.co.solnevan.mtl.cameran.common.android.util.ConfigUtil.setOutputLog(jp.co.solnevan.mtl.cameran.common.android.util.ConfigUtil.isDebug());

			DebugLog.setDebug(false);

			// ライブラリデバッグ
			DebugConfig.setEnabled(false);

			// ログ出力
			CameranLogger.setDebug(false);
			calvizo.b.a_2.b(getApplicationContext());

			APP_NAME = getString(R.string.app_name);
			APP_VERSION_NAME = getVersionName();

			USE_OPENGLES20 = detectOpenGLES20();
			WINDOW_WIDTH = DisplayUtils.getScreenWidth(getApplicationContext());
			WINDOW_HEIGHT = DisplayUtils.getScreenHeight(getApplicationContext());
			WINDOW_HEIGHT_REAL = DisplayUtils.getRealScreenHeight(getApplicationContext());
			DISPLAY_DENSITY = getDisplayMetricsDensity();
			// Depends on WINDOW_WIDTH being set first; a 720 px wide screen gives 720 / 320 =
			// 2.25.
			DISPLAY_DENSITY_ACT = getDisplayMetricsDensityAct(WINDOW_WIDTH);
			// 25 dp scaled by the system density and rounded up: density 1.5 gives 37.5, stored as
			// 38.
			STATUSBAR_HEIGHT = (int)Math.ceil(25 * getResources().getDisplayMetrics().density);

			// A new empty list on each onCreate; the account helpers below throw
			// NullPointerException if they run before this line.
			accountList = new ArrayList<Object>();

			AnalyticsHeaders.setAppVersion(APP_VERSION_NAME);

			// preferenceにあるかないか確認
			AppPref appPref = new AppPref(getApplicationContext());
			// The assets JSON is copied only when preferences hold no list, so a stored list is
			// never overwritten on later launches.
			if(appPref.getWallpaperList()==null){
				// assetsからJSONを取得しprefへ保持
				readWallpeparInfoFromAssets();
			}

			// ダウンロードマネージャを初期化する。
			String userAgent = getPackageName();

			// The package name is passed as the user agent for downloads.
			downloadManager = new DownloadManager(getContentResolver(), userAgent);
		} catch (Throwable e) {
			// Any failure, including an Error, is logged and shown as a toast, then the process
			// ends with status 1 rather than running with half-set static fields.
			Logger.logException(e);
			ToastUtil.showToast(getApplicationContext(), R.string.exit_app);

			// Application内のすべてのActivityが終了する
			System.exit(1);
		}
	}

	/**
	 * OpenGLES2.0使用可否判定メソッド
	 *
	 * @return OpenGLES2.0使用可否
	 */
	private boolean detectOpenGLES20() {
		final ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0, and
		// 3.0 (0x30000) also passes.
		return (configurationInfo.reqGlEsVersion >= 0x20000);
	}

	/**
	 * バージョン名取得
	 *
	 * @return バージョン名
	 */
	private String getVersionName() {
		PackageManager pm = getApplicationContext().getPackageManager();
		PackageInfo packageInfo;
		// Stays an empty string if the package lookup fails.
		String ret = "";
		try {
			packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			ret = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}

		return ret;
	}

	/**
	 * 画面密度比(%)を取得
	 *
	 * @return 画面密度比(%)
	 */
	private float getDisplayMetricsDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		return dm.density;
	}

	/**
	 * 画面密度比(%)を取得(320px時)
	 *
	 * @param width
	 * @return 画面密度比(%)
	 */
	private float getDisplayMetricsDensityAct(final int width) {
		// A ratio to a 320 px wide baseline, not the system density: 1080 px gives 3.375.
		return (float)width / (float)320;
	}

	/**
	 * dipをpxに変換(四捨五入)
	 *
	 * @param context
	 * @param dip
	 * @return px
	 */
	public static int dipToPx(Context context, int dip) {
		// Scales by the width ratio, not by DISPLAY_DENSITY, and adds 0.5 before truncating so
		// positive values round to nearest: 10 dip at ratio 2.25 gives 22.5 + 0.5, stored as 23.
		return (int)(dip * DISPLAY_DENSITY_ACT + 0.5f);
	}

	/**
	 * dipをpxに変換
	 *
	 * @param context
	 * @param dip
	 * @return px
	 */
	public static float dipToPxFloat(Context context, int dip) {
		// Same scaling without rounding: 10 dip at 2.25 gives 22.5.
		return dip * DISPLAY_DENSITY_ACT;
	}

	/**
	 * 描画サイズを取得
	 *
	 * @param context
	 * @param isSmall trueの場合は画面密度に応じた小サイズ、falseの場合は画面幅
	 * @return 描画サイズ
	 */
	public static int getRenderSize(Context context, boolean isSmall) {
		if (isSmall) {
			// Density 2.0 or more gives 96, anything lower gives 64.
			return DISPLAY_DENSITY >= 2.0 ? 96 : 64;
		}
		return CameranApp.WINDOW_WIDTH;
	}

	/**
	 * getCommonFragment
	 *
	 * @param requestCode
	 * @return
	 */
	public static CommonFragment getCommonFragment(int requestCode) {
		CommonFragment commonFragment = null;
		if (mFragmentForResult != null) {
			// Reading also removes the entry, so each stored fragment is returned once; a second
			// call or an unknown code returns null.
			commonFragment = mFragmentForResult.get(requestCode);
			mFragmentForResult.remove(requestCode);
		}
		return commonFragment;
	}

	/**
	 * setCommonFragment
	 *
	 * @param requestCode
	 * @param commonFragment
	 */
	@SuppressLint("UseSparseArrays")
	public static void setCommonFragment(int requestCode, CommonFragment commonFragment) {

		// The map is created on first store; storing under a request code already in use replaces
		// the earlier fragment.
		if (mFragmentForResult == null) {
			mFragmentForResult = new HashMap<Integer, CommonFragment>();
		}
		mFragmentForResult.put(requestCode, commonFragment);
	}

	/**
	 * DLキャンセル
	 */
	public static void downloadCancelAll() {
		// Does nothing without a manager or tracked ids; otherwise all tracked ids go to the
		// manager in one remove call before tracking is cleared.
		if (downloadManager != null && downloadIds != null && downloadIds.size() != 0) {
			long[] ids = new long[downloadIds.size()];
			for (int i = 0; i < downloadIds.size(); i++) {
				ids[i] = downloadIds.keyAt(i);
			}
			downloadManager.remove(ids);

			downloadIds.clear();
		}
	}

	/**
	 * downloading
	 * @param filePath
	 * @return　true->dl中 false->dl中ではない
	 */
	public static boolean downloading(String filePath) {
		// A linear search over the tracked values; false whenever no manager exists or nothing is
		// tracked.
		if (downloadManager != null && downloadIds != null && downloadIds.size() != 0 && downloadIds.indexOfValue(filePath)>=0) {
			return true;
		}
		return false;
	}

	/**
	 * DownloadManagerのDownloadTaskId一覧から削除
	 *
	 * @param id
	 */
	public static void removeDownloadTask(long id) {
		// An id of -1 is ignored; otherwise the id is removed both from the manager and from the
		// tracked ids.
		if (downloadManager != null && downloadIds != null && downloadIds.size() != 0
		    && id != -1) {
			downloadManager.remove(new long[] { id });
			downloadIds.delete(id);
		}
	}

	/**
	 * 端末情報のデバッグ表示
	 */
	public static void showDeviceInfo() {
		// Prints the static screen fields, so the values are meaningful only after onCreate.
		Log.v(TAG, "DisplaySize:" + WINDOW_WIDTH + "x" + WINDOW_HEIGHT + "(" + WINDOW_HEIGHT_REAL + ")");
		Log.v(TAG, "DisplayMetricsDensity:" + DISPLAY_DENSITY);
		Log.v(TAG, "DisplayMetricsDensity(Act):" + DISPLAY_DENSITY_ACT);
		Log.v(TAG, "detectOpenGLES20:" + USE_OPENGLES20);
		Log.v(TAG, "BOARD:" + Build.BOARD);
		Log.v(TAG, "BOOTLOADER:" + Build.BOOTLOADER);
		Log.v(TAG, "BRAND:" + Build.BRAND);
		Log.v(TAG, "CPU_ABI:" + Build.CPU_ABI);
		Log.v(TAG, "CPU_ABI2:" + Build.CPU_ABI2);
		Log.v(TAG, "DEVICE:" + Build.DEVICE);
		Log.v(TAG, "DISPLAY:" + Build.DISPLAY);
		Log.v(TAG, "FINGERPRINT:" + Build.FINGERPRINT);
		Log.v(TAG, "HARDWARE:" + Build.HARDWARE);
		Log.v(TAG, "HOST:" + Build.HOST);
		Log.v(TAG, "ID:" + Build.ID);
		Log.v(TAG, "MANUFACTURER:" + Build.MANUFACTURER);
		Log.v(TAG, "MODEL:" + Build.MODEL);
		Log.v(TAG, "PRODUCT:" + Build.PRODUCT);
		Log.v(TAG, "TAGS:" + Build.TAGS);
		Log.v(TAG, "TIME:" + Build.TIME);
		Log.v(TAG, "TYPE:" + Build.TYPE);
		Log.v(TAG, "UNKNOWN:" + Build.UNKNOWN);
		Log.v(TAG, "USER:" + Build.USER);
		Log.v(TAG, "VERSION.CODENAME:" + Build.VERSION.CODENAME);
		Log.v(TAG, "VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);
		Log.v(TAG, "VERSION.RELEASE:" + Build.VERSION.RELEASE);
		Log.v(TAG, "VERSION.SDK_INT:" + Build.VERSION.SDK_INT);

		// メモリ計算
		final Runtime rt = Runtime.getRuntime();
		// Bytes are divided by 1024 twice and truncated: 50,000,000 bytes logs as 47.
		Log.v("Runtime", "totalMemory[MB] = " + (int)(rt.totalMemory() / 1024 / 1024));
		Log.v("Runtime", "freeMemory[MB] = " + (int)(rt.freeMemory() / 1024 / 1024));
		Log.v("Runtime", "usedMemory[MB] = " + (int)((rt.totalMemory() - rt.freeMemory()) / 1024 / 1024));
		Log.v("Runtime", "maxMemory[MB] = " + (int)(rt.maxMemory() / 1024 / 1024));
	}

	/**
	 * 端末毎のデフォルト格納先
	 */
	public void setDefaultTokenDirectory() {

	}

	/**
	 * assetsから壁紙情報のjsonを読み込みpreferenceに保存.
	 */
	private void readWallpeparInfoFromAssets() {
		// wallpaper-json.txtからjson取得
		String json = StorageUtil.getStringFromAssets(getApplicationContext(), "wallpaper-json.txt");

		if (StringUtils.isNotEmpty(json)) {
			// preference保持
			AppPref pref = new AppPref(getApplicationContext());
			pref.setWallpaperList(json);
		}
	}

	/**
	 * アプリ内で終了する。
	 */
	@Override
	public void onTerminate() {
		Logger.debug(TAG, "onTerminate");
	}

	/**
	 * accountリストへの追加
	 *
	 * @param account
	 */
	public static void addAccountList(Object account){

		// Nothing checks for duplicates, so adding the same account twice stores it twice.
		BaseApp.accountList.add(account);

	}

	/**
	 * accountリストへの追加(一括)
	 *
	 * @param lacct
	 */
	public static void addAllAccountList(List<ApiResponseSnsAccountsAccountDto> lacct){

		BaseApp.accountList.addAll(lacct);

	}

	/**
	 * accountリストからの削除(一括)
	 *
	 * @param lacct
	 */
	public static void removeAllAccount(List<ApiResponseSnsAccountsAccountDto> lacct){

		// Drops every element equal to any element of the given list.
		BaseApp.accountList.removeAll(lacct);

	}

	/**
	 * accountリストからの削除
	 *
	 * @param account
	 */
	public static void removeAccount(Object account){

		// Removes only the first equal element.
		BaseApp.accountList.remove(account);

	}

	/**
	 * accountリストの取得
	 *
	 */
	public static List<Object> getAccountList(){

		// Returns the shared list itself, so changes made by callers affect every other user.
		return BaseApp.accountList;

	}

	/**
	 * XperiaかXperia以外かの判別
	 *
	 * @return true = Xperiaの場合、false = Xperia以外の場合
	 */
	public static boolean isXperia(){
		boolean isXperia = false;



		StringBuffer sbModel = new StringBuffer();
		// Wrapping the model in slashes makes only a whole entry match: "X1" matches "/X1/" but
		// not the "X1" inside "/X10i/".
		sbModel.append("/").append(Build.MODEL).append("/");

		int intModelIndex = XPERIA_LIST.indexOf(sbModel.toString());


		if(intModelIndex != -1){
			isXperia = true;
		}



		return isXperia;

	}

}
