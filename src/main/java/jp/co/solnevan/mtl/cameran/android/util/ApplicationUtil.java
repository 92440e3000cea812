/*
 * Static helpers, built on AppUtils, that query this app's package (version, signing certificates,
 * requested permissions) and check whether other apps or the store app are present. They also read
 * the default input method and the push setting, and launch other apps or store pages. Package
 * checks use either isPackageInstalled from the parent class or getPackageInfo directly. Most
 * lookups turn a missing package into a fallback value (-1, an empty string, false or null)
 * instead of throwing. No state is kept between calls: each call asks the PackageManager, the
 * settings provider or UserInfoManager again.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.update.VersionChecker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;

public class ApplicationUtil extends AppUtils {

	/**
	 * URLをACTION_VIEWで開く。失敗した場合は何もしない。
	 */
	public static void openUrl(final Activity activity, final String url) {
		// Any failure is swallowed, such as no activity handling the URI or a null activity or
		// URL, so callers get no signal that nothing opened.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}

	public static void runAppOrOpenStore(final Activity activity, final String packageName, final String defaultClass) {
		// If any argument is null the method returns without doing anything.
		if (activity != null && packageName != null && defaultClass != null) {
			Intent intent;
			// An installed target is started directly at the given class; otherwise the user is
			// sent to the target's store page.
			if (isPackageInstalled(activity, packageName)) {
				// 対象パッケージが端末にインストールされている場合
				intent = new Intent();

				intent.setAction(Intent.ACTION_MAIN);
				// This is an explicit component, so defaultClass must name an activity the target
				// package exposes. Unlike openUrl, a failing startActivity is not caught here.
				intent.setClassName(packageName, defaultClass);
			} else {

				// 対象パッケージが端末にインストールされていない場合は、Playストアへの情報を取得する。
				// 端末にGoogle Play端末がインストールされれいない場合の遷移先についても決められているので、それを行う。

				String url = null;
				// The market: scheme is used only when the store app itself is present; otherwise
				// the web details page is opened, e.g. package a.b gives a URL ending in
				// details?id=a.b.
				if (isPlayStoreInstalled(activity)) {
					// 端末にGoogle Playストアがインストールされている場合
					url = "market://details?id=" + packageName;
				} else {
					// 端末にGoogle Playストアがインストールされていない場合
					url = "http://play.google.com/store/apps/details?id=" + packageName;
				}
				Uri uri = Uri.parse(url);
				Logger.debug("ApplicationUtil", "runApplicationOrMovePlayStore uri=%s", uri);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			// Both branches get FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags, but none were
			// set earlier on either intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
	    }
	}

	public static void initAppState(Context context) {
		// Delegates entirely to VersionChecker.openStore; no other state is set up here.
		VersionChecker.openStore(context);
	}

	/** App-install rewards are granted through the store: offered only where Google Play is installed. */
	public static boolean isRewardAvailable(Context context) {
		// Checks the same store package as isPlayStoreInstalled, but accepts any Context rather
		// than an Activity.
		return isPackageInstalled(context, "com.android.vending");
	}

	public static boolean isPlayStoreInstalled(Activity activity) {
		return isPackageInstalled(activity, "com.android.vending");
	}

	public static boolean isSimejiIme(String defaultIme) {
		// Case-insensitive substring test on the IME id; null or empty input gives false. The two
		// sibling IME checks below follow the same pattern with other fixed substrings.
		return !TextUtils.isEmpty(defaultIme) && defaultIme.toLowerCase().contains("simeji");
	}

	/**
	 * アプリのバージョンコード取得
	 *
	 * @return バージョンコード、取得に失敗した場合はマイナス1
	 */
	public static int getVersionCode(Context context) {
		int ret = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			ret = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		return ret;
	}

	public static boolean isSonyEricssonIme(String defaultIme) {
		return !TextUtils.isEmpty(defaultIme) && defaultIme.toLowerCase().contains("sonyericsson");
	}

	/**
	 * 既定の入力方式取得
	 */
	public static String getDefaultInputMethod(Context context) {
		// Reads the secure setting that holds the current IME's component id, which is the input
		// for the is...Ime checks; the value may be null if the setting is absent.
		return Settings.Secure.getString(context.getContentResolver(), "default_input_method");
	}

	public static boolean isFujitsuIme(String defaultIme) {
		return !TextUtils.isEmpty(defaultIme) && defaultIme.toLowerCase().contains("fujitsu");
	}

	/**
	 * アプリのバージョン取得
	 *
	 * @return バージョン
	 */
	public static String getVersionName2(Context context) {
		// An empty string is returned if the package lookup fails; DeviceUtil.getDeviceInfo
		// appends this value to its device string.
		String ret = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			ret = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		return ret;
	}

	/**
	* オリジナル製作かどうかを判定する.
	* contextがnullの場合は判定せずtrueを返す。
	* @param context
	* @return true:オリジナル,false:それ以外
	*/
	public static boolean hasValidSignature(Context context) {
		// Stays false unless a certificate matches; only the null-context branch below forces
		// true.
		boolean ret = false;
		if(null != context) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

				// Each signing certificate of the app's own package is compared, in its
				// char-string form, against two fixed encodings; the first match ends the loop
				// with true.
				for(int i = 0; i < pi.signatures.length; i++) {
					String sign = pi.signatures[i].toCharsString();
					if(sign.equals("308201e53082014ea00302010202044f54483d300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3132303330353034353934315a170d3432303232363034353934315a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100c2b07afb01190077026bd4ba11b03fa5557ba013b98f1cce206a4d2f95a9ba6b7ae4b410f60bedfba3991e3b9326fbd26a0246f8356fd7f534c1761e77cb692c98b77eb662ab691b2b514c204a139327b185a0f771787cfbbfebc0ac6843a7d09abddff98acc20302222e85fc038036635d1c5b95e213bb9f849cc3421becfab0203010001300d06092a864886f70d0101050500038181002cb79c5190cad5a5a9a169b94c55e6e3386565b9541639d868a664d6c514457d0ba25ee3959588de82e42adbcd02119467ee5010f8c36b8690838b8799bbd9e4c05ff81b99c9024f26d9070343ed2189f9287d55e4df37ee685368d233b3d54a9a211266b5dbed8621a184c6ea937b346cf56711f5bfbd492246f939f0639e04")
					  || sign.equals("30820275308201dea00302010202044fffdc84300d06092a864886f70d0101050500307f310b3009060355040613024a50310e300c06035504081305546f6b796f310e300c0603550407130547696e7a613110300e060355040a130752656372756974311e301c060355040b13154d6564696120546563686e6f6c6f6779204c616273311e301c060355040313154d6564696120546563686e6f6c6f6779204c616273301e170d3132303731333038323935365a170d3337303730373038323935365a307f310b3009060355040613024a50310e300c06035504081305546f6b796f310e300c0603550407130547696e7a613110300e060355040a130752656372756974311e301c060355040b13154d6564696120546563686e6f6c6f6779204c616273311e301c060355040313154d6564696120546563686e6f6c6f6779204c61627330819f300d06092a864886f70d010101050003818d0030818902818100978137d37ed311e6626e95542a8026111234611c98afc53f374c2b540495995019b2722b647c7b188ab0835707a9c0893ee8751fc0d8e54eb5ca41fab28b55d6a0a1fb82aa490f8f566cb5979217d8b218562708656d79e0a6e3ff33a5ba574cab043d9842efe5b77a68963d79e2b836a377dd6322ffc961c124e7cf42164bb10203010001300d06092a864886f70d0101050500038181005142e40cbc92be81f859c4b1ef9ec8381fa236de0af5505f1ec793a6f8acbbb58a61881263dc174c5f8539c799e54b098c6a3a079b104c65e317f213a02da9bfea60f37ce7bcee760e6db3c277b6c71736e0f96faa413d5e95476af99c7ec5b010356f17f7b182d04207a73b5677454c1640680ddc0c87e51ac3b1f9401dd7a4")) {
				    ret = true;
				    break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A failed lookup leaves the result false.
				Logger.error(e);
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	* 既知のもの以外に要求しているパーミッションを返す.
	* @param context
	* @return 既知以外のパーミッション、取得できない場合はnull
	*/
	public static List<String> getExtraPermissions(Context context) {
		// null is returned for a null context, for a package that requests no permissions, or when
		// the lookup fails. An empty list means every requested permission is known.
		List<String> ret = null;
		if(null != context) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_PERMISSIONS);
				String[] permissions = pi.requestedPermissions;
				if (permissions != null) {
					// This is a fixed allow list. The push-message entry is built from this app's
					// package name, e.g. package a.b gives a.b.permission.C2D_MESSAGE.
					List<String> knownPermissions = new ArrayList<String>();
					knownPermissions.add(android.Manifest.permission.INTERNET);
					knownPermissions.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
					knownPermissions.add(android.Manifest.permission.CAMERA);
					knownPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					knownPermissions.add(context.getPackageName() + ".permission.C2D_MESSAGE");
					knownPermissions.add("com.google.android.c2dm.permission.RECEIVE");
					knownPermissions.add(android.Manifest.permission.GET_ACCOUNTS);
					knownPermissions.add(android.Manifest.permission.WAKE_LOCK);
					knownPermissions.add(android.Manifest.permission.READ_CONTACTS);
					knownPermissions.add(android.Manifest.permission.CALL_PHONE);
					knownPermissions.add("android.permission.ACCESS_DOWNLOAD_MANAGER");
					knownPermissions.add(android.Manifest.permission.GET_TASKS);
					knownPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
					knownPermissions.add("android.permission.MANAGE_DOCUMENTS");
					knownPermissions.add("com.android.vending.BILLING");
					ret = new ArrayList<String>();
					List<String> list = new ArrayList<String>();
					// The array is copied into a list and filtered in manifest order, so the
					// result keeps the order in which permissions were requested.
					list.addAll(Arrays.asList(permissions));
					for (String request : list) {
						if (!knownPermissions.contains(request)) {
							ret.add(request);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(e);
			}
		}
		return ret;
	}

	/**
	 * プッシュ通知の受信設定がオンか (設定メニューのプッシュ、既定はオン).
	 */
	public static boolean isPushAvailable(Context context) {
		// Reads the setting from the UserInfoManager instance for this context on each call.
		return UserInfoManager.getInstance(context).isSettingMenuPush();
	}

	/**
	 * Whether the package is installed on this device.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// A null context or empty name gives false without any lookup; otherwise presence is
		// decided by whether getPackageInfo finds the package.
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * ネット接続状態をチェックする.
	 * 接続がない場合はメッセージを表示してfalseを返す。
	 */
	public static boolean checkNetworkConnected(Context context) {
		// A null context is treated as connected: true is returned without checking the network.
		boolean isConnected = true;
		if(null != context) {
			if(!isNetworkAvailable(context)) {
				// The not-connected message resource is passed to LayoutUtil before false is
				// returned.
				LayoutUtil.setContentLayout(context, R.string.msg_network_unconected);
				isConnected = false;
			}
		}
		return isConnected;
	}

	/**
	 * アプリケーションのパッケージ名を返す.
	 */
	public static String getPackageName(Context context) {
		// Stays null only when context is null.
		String ret = null;
		if(context != null) {
			ret = context.getPackageName();
		}
		return ret;
	}
}
