package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

/**
 * ConfigUtil.
 *
 */
public class ConfigUtil {
    
	/** is debug. **/
	private static boolean sIsDebug = false;
	
	protected ConfigUtil() {
		super();
	}
	
	
	/**
	 * Set debug.
	 * @param context context
	 */
	public static void setDebug(Context context) {
		// The debug flag comes from a.i at call time and is not refreshed afterwards.
		sIsDebug = AppUtils.isDebuggable(context);
	}
	
	/**
	 * Set debug.
	 * @param flg debug flag
	 */
	public static void setDebug(boolean flg) {
		sIsDebug = flg;
	}
	
	/**
	 * Get debug.
	 * @return true:debug、false:production
	 */
	public static boolean isDebug() {
		return sIsDebug;	
	}
	
	
	/**
	 * AMAZON_ANDROID_APP_STORE
	 * @param context context
	 * @return true:Amazon Appstore版、false:それ以外
	 */
	public static boolean isAmazonAndroidStoreApp(Context context) {
		boolean isAmazonAndroidStoreApp = false;
		
		String isDemoAppStr = AppUtils.getMetaData(context, "AMAZON_ANDROID_APP_STORE");
		// Only the exact value "on" enables this; an empty or missing value means false.
		if (StringUtils.isNotEmpty(isDemoAppStr)) {
			isAmazonAndroidStoreApp = "on".equals(isDemoAppStr);
		}
		
		return isAmazonAndroidStoreApp;
	}
	
}
