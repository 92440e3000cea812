/*
 * Sends analytics events. stampAsync turns an event code and optional options into a string map
 * that always goes to LocalyticsUtil.tagEvent and, when asked and the Leanplum session has
 * started, to Leanplum.track. createRIDDOption builds user-attribute options, which
 * stampAsyncTotalFollowAct extends before logging. The follow path also bumps a stored follow
 * counter and sends a second event at a count of four.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class MTLUserLogger {

	public static LinkedHashMap<l, String> createRIDDOption(Context context) {
		// Keys keep insertion order: the seven user attributes appear in the order below. A null
		// context yields an empty map instead of throwing.
		LinkedHashMap<l, String> hashMap = new LinkedHashMap<l, String>();
		if (context == null) return hashMap;
    	
    	final Context appCtxt = context.getApplicationContext();
    	final UserInfoManager userInfoManager = UserInfoManager.getInstance(appCtxt);
		hashMap.put(l.user_type, userInfoManager.getUserType());
		hashMap.put(l.user_id, userInfoManager.getSignupIdIgnoreException());
		hashMap.put(l.grid_source, userInfoManager.getGRIDSource());
		hashMap.put(l.user_source, userInfoManager.getUserSourceCelebrityId());
		hashMap.put(l.user_source_url, userInfoManager.getUserSourceURL());
		hashMap.put(l.fan_type, userInfoManager.getFanType());
		hashMap.put(l.fan_user, userInfoManager.getFanUser());
		return hashMap;
	}
	
	private static MTLUserLogger sInstance;

	/**
	 * Lazily creates one shared instance; only the first caller's context reaches the constructor.
	 */
	public static MTLUserLogger getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new MTLUserLogger(ctx);
		}
		return sInstance;
	}

	private static jp.co.solnevan.mtl.userlog.b mLogger;
	private final String ACTION_CODE_START = "start";

	public MTLUserLogger(Context context) {
		// mLogger is static, so it is built from the first context only, even if several instances
		// are constructed.
		if (mLogger == null) {
			mLogger = jp.co.solnevan.mtl.userlog.b.a(context);
		}
	}

	public void stampAsync(Context context, k code) {
		stampAsync(context, code, null);
	}

	public void stampAsync(Context context, k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l, String> options) {
		stampAsync(context, code, options, false);
	}

	/**
	 * 
	 * @param context
	 * @param code
	 * @param options
	 * @param logLeanplum Set false to log event only localytics (not logged leanplum).
	 */
	public void stampAsync(Context context, k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l, String> options, boolean logLeanplum) {
		// A null code is logged and dropped before any map is built. The two- and three-argument
		// overloads pass logLeanplum as false, so they never reach Leanplum.
		if (code == null) {
			Logger.info("code is null");
			return;
		}

		// logData is created and filled only when code.b() equals "start"; for other codes it
		// stays null.
		j logData = null;
		if (ACTION_CODE_START.equals(code.b())) {
			logData = new j();
			logData.a(l.os, "a");
			logData.a(l.action_type, code.b());
		}

		HashMap<String, String> paramsLocalyticsAndLeanplum = new HashMap<>();
		// os:a と action_type をローカライティクスに飛ばすためにoption に含めておく
		paramsLocalyticsAndLeanplum.put(l.os.name(), "a");
		// Keys are enum names, so an option keyed l.os or l.action_type, put later in the loop,
		// overwrites these defaults; e.g. options {os: "x"} leave os as "x".
		paramsLocalyticsAndLeanplum.put(l.action_type.name(), code.b());

		// オプション毎にループ
		if (options != null) {
			for (Map.Entry<jp.co.solnevan.mtl.cameran.android.constants.l, String> entry : options.entrySet()) {
				// Null values are skipped for both targets, so fields from createRIDDOption that
				// may be missing are never sent as nulls.
				final boolean isEmpty = entry.getValue() == null;
				if (isEmpty) {
					// 値がnullのオプションを除外
					if (ConfigUtil.isDebug()) {
						Logger.warn("MTLUserLoggerUtil", "exclude empty option key=%s", entry.getKey().name());
					}
					continue;
				}
				// ユーザログ設定
				if (logData != null) {
					logData.a(entry.getKey(), entry.getValue());
				}
				// Localytics & Leanplum設定
				paramsLocalyticsAndLeanplum.put(entry.getKey().name(), entry.getValue());
			}
		}

		if (logLeanplum) {
			// Events stamped before the Leanplum session starts are not queued: Leanplum misses
			// them and only a debug warning is written, while the Localytics call below still
			// runs.
			if (Leanplum.hasStarted()) {
				if (ConfigUtil.isDebug()) {
					Logger.debug("LeanplumLogger", "code=%s options=%s", code.b(), paramsLocalyticsAndLeanplum);
				}
				Leanplum.track(code.b(), paramsLocalyticsAndLeanplum);
			} else {
				// セッション開始前のログ
				if (ConfigUtil.isDebug()) {
					Logger.warn("LeanplumLogger", "leanplum session has not started (code=%s options=%s)", code.b(), paramsLocalyticsAndLeanplum);
				}
			}
		}

		// ローカライティクス設定
		if (ConfigUtil.isDebug()) {
			Logger.debug("LocalyticsLogger", "code=%s options=%s", code.b(), paramsLocalyticsAndLeanplum);
		}
		
		LocalyticsUtil.tagEvent(context, code.b(), paramsLocalyticsAndLeanplum);
	}

	public void stampAsync(Context context, k code, boolean sendData) {
		stampAsync(context, code, null, sendData);
	}
	
	/**
	 * Unlike stampAsync there is no null check, so code must be non-null or code.b() throws.
	 */
	public void stampScreen(Context context, k code) {
		// ローカライティクス設定
		if (ConfigUtil.isDebug()) {
			Logger.debug("LocalyticsLogger", "screen code=%s", code.b());
		}
		LocalyticsUtil.tagScreen(context, code.b());
	}
	
	public void stampAsyncTotalFollowAct(Context context, String targetId, String targetSegment) {
		// context must be non-null here, because getApplicationContext runs before
		// createRIDDOption's null guard.
		final Context appCtxt = context.getApplicationContext();
		// 総フォローアクション
		LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> options = createRIDDOption(appCtxt);
		options.put(jp.co.solnevan.mtl.cameran.android.constants.l.target_id, targetId);
		options.put(jp.co.solnevan.mtl.cameran.android.constants.l.target_segment, targetSegment);
		stampAsync(appCtxt,
				k.TOTAL_FOLLOW_ACT,
				options,
				true);
		
		// フォローアクティビティの数 == 4 でACTIVATE_FOLLOW_ACT送信
		int activityCount = SnsAccountUtil.addFollowCount(appCtxt);
		// The extra event fires only on the call whose returned count is exactly 4; counts 3 and 5
		// send nothing more.
		if (activityCount == 4) {
			stampAsync(appCtxt,
					k.ACTIVATE_FOLLOW_ACT,
					null,
					true);
		}
	}

}
