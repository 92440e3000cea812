/*
 * Starts a background version check and throttles repeated checks. When verifyTime is set and the
 * last check is less than five minutes old, it reuses the stored application JSON and returns
 * false; on non-production builds it also hands that JSON straight to the callback. Otherwise it
 * records the time, runs VersionCheckTask, and returns true once the task has started.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;

/**
 * アプリの強制バージョンアップのための補助クラス。
 */
public class UpdateChecker {

	private volatile static long lastCheckTime = 0;
	/**
	 * 60 * 5 * 1000 = 300000 ms.
	 */
	private volatile static long checkIntervalMillis = 60 * 5 * 1000;
    public static boolean check(Context context, UpdateCheckType checkType, boolean verifyTime) {
    	return check( context, new VersionChecker( context ), checkType, verifyTime );
    }

    public static boolean check(Context context, VersionCheckCallback callback, UpdateCheckType checkType, boolean verifyTime) {

    	boolean enableCache = false;
    	if (verifyTime) {
    		// Example: a check at t=0 and another at t=120000 ms give 120000 < 300000, so the
    		// cache path is tried.
    		enableCache = (System.currentTimeMillis() - lastCheckTime) < checkIntervalMillis;
    	}

    	if (enableCache) {
    		final ApiResponseApplicationJsonDto res = UserInfoManager.getInstance(context).getApplicationJson();
    		// If nothing is stored, or on a production build, control falls through to a fresh
    		// network check.
    		if (res != null && !FeatureFlags.isProductionBuild()) {
    			callback.onVersionChecked(checkType, res);
    			return false;
    		}
    	}

    	// The time is stamped before the task starts, so a failed start still counts toward the
    	// interval.
    	lastCheckTime = System.currentTimeMillis();

    	try {
			calvizo.core.task.TaskExecutors.create(new VersionCheckTask<Void, Void, Void>(context, callback, checkType)).execute(new Void[0]);
			return true;

		} catch (Exception e) {
			return false;
		}
    }
}
