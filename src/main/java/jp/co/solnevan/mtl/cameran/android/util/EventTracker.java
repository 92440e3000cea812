/*
 * Routes analytics calls keyed by integer event codes: each code-based entry resolves the code
 * through EventCodes.forCode into an EventCodeDto and passes it to private senders for Leanplum,
 * AnalyticsHelper and GoogleAnalyticsTracker. Screen hits and Leanplum events go out only when the
 * dto exists and its mSendTagScreen flag is set; events carry a string map built by buildOptions.
 * In test mode every sender writes a log line instead of sending. The code-based entries switch to
 * the application context and catch every exception, so tracking failures are logged and never
 * reach the caller.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.EventCodeDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.GoogleAnalyticsTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * イベントコードを使って、各行動ログを送信する
 *
 */
public class EventTracker {
	private static final String TAG = EventTracker.class.getSimpleName();

	/**
	 * イベントコードを使って、ログを送信する
	 *
	 * @param context
	 * @param eventCode イベントコード
	 */
	public static void trackEvent(Context context, int eventCode) {
		try {
			if (context == null) {
				// Thrown only to land in the catch below, so a null context prints a stack trace
				// and sends nothing.
				throw new IllegalArgumentException("context is null");
			}
			context = context.getApplicationContext();
			EventCodeDto dto = EventCodes.forCode(eventCode);

			sendLocalyticsScreen(context, dto);
			sendGaScreen(context, dto);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * イベントコードとオプションを使って、ログを送信する
	 *
	 * @param context
	 * @param eventCode イベントコード
	 * @param options オプション
	 */
	public static void trackEventWithOptions(Context context, int eventCode, Map<LogParam, String> options) {
		try {
			if (context == null) {
				throw new IllegalArgumentException("context is null");
			}
			context = context.getApplicationContext();
			EventCodeDto dto = EventCodes.forCode(eventCode);

			HashMap<String, String> params = buildOptions(dto, options);

			// Order is Leanplum event, AnalyticsHelper screen, AnalyticsHelper event, GA screen;
			// an exception in one sender skips every sender after it.
			sendLeanplumEvent(dto, params);
			sendLocalyticsScreen(context, dto);
			sendLocalyticsEvent(context, dto, params);
			sendGaScreen(context, dto);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * GA用スクリーンログを送信
	 */
	public static void trackScreen(Context context, String eventCode) {
		// Takes the screen name directly and, unlike the code-based entries, neither checks
		// context for null nor catches exceptions.
		if (!TextUtils.isEmpty(eventCode)) {
			if (FeatureFlags.isTestMode()) {
				Logger.verbose(TAG, "GA screen message:%s", eventCode);
			} else {
				GoogleAnalyticsTracker.trackScreen(context, eventCode);
			}
		}
	}

	/**
	 * GA用イベントログを送信
	 */
	public static void trackGaEvent(Context context, String category, String action, String label, long value) {
		// Only context, category and action are required; label may be null or empty, and a call
		// missing a required value is dropped without a log line.
		if (context != null && !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
			if (FeatureFlags.isTestMode()) {
				Logger.debug(TAG, "GA event category:%s action:%s label:%s value:%d", category, action, label, value);
			} else {
				GoogleAnalyticsTracker.trackEvent(context, category, action, label, value);
			}
		}
	}

	private static void sendGaScreen(Context applicationContext, EventCodeDto dto) {
		if (dto != null && dto.mSendTagScreen) {
			if (FeatureFlags.isTestMode()) {
				Logger.verbose(TAG, "GA screen message:%s", dto.mEventCode);
			} else {
				GoogleAnalyticsTracker.trackScreen(applicationContext, dto.mEventCode);
			}
		}
	}

	/**
	 * Localyticsの画面遷移を送信する
	 *
	 * @param context
	 * @param dto
	 */
	private static void sendLocalyticsScreen(Context context, EventCodeDto dto) {
		if (dto != null && dto.mSendTagScreen) {
			if (FeatureFlags.isTestMode()) {
				Logger.verbose(TAG, "Localytics screen code=%s", dto.mEventCode);
			} else {
				AnalyticsHelper.trackPage(context, dto.mEventCode);
			}
		}
	}

	/**
	 * Localyticsのイベントを送信する
	 *
	 * @param context
	 * @param dto
	 * @param params
	 */
	private static void sendLocalyticsEvent(Context context, EventCodeDto dto, HashMap<String, String> params) {
		// Dereferences dto without a null check, so callers must pass a resolved dto; in the
		// public entries a null dto throws into their catch. Unlike the other senders it is not
		// gated on mSendTagScreen.
		if (FeatureFlags.isTestMode()) {
			Logger.verbose(TAG, "Localytics event code=%s options=%s", dto.mEventCode, params);
		} else {
			AnalyticsHelper.trackEvent(context, dto.mEventCode, params);
		}
	}

	/**
	 * Leanplumにイベントを送信する
	 *
	 */
	private static void sendLeanplumEvent(EventCodeDto dto, HashMap<String, String> params) {
		if (dto != null && dto.mSendTagScreen) {
			// Events raised before the Leanplum session has started are dropped; the warning below
			// appears only in test mode.
			if (Leanplum.hasStarted()) {
				if (FeatureFlags.isTestMode()) {
					Logger.verbose(TAG, "Leanplum event code=%s options=%s", dto.mEventCode, params);
				} else {
					Leanplum.track(dto.mEventCode, params);
				}
			} else {
				if (FeatureFlags.isTestMode()) {
					Logger.warn(TAG, "Leanplum session has not started (code=%s options=%s)", dto.mEventCode, params);
				}
			}
		}
	}

	/**
	 * パラメータを生成して返す。
	 *
	 * @param dto
	 * @param options EventCodeDtoの生成パラメータ
	 * @return
	 */
	private static HashMap<String, String> buildOptions(EventCodeDto dto, Map<LogParam, String> options) {
		HashMap<String, String> params = null;
		// A null dto yields null params rather than an empty map.
		if (dto != null) {
			params = new HashMap<String, String>();
			params.put(LogParam.os.name(), "a"); // OS識別子として a を設定
			params.put(LogParam.action_type.name(), dto.mEventCode);
			if (options != null) {
				for (Map.Entry<LogParam, String> entry : options.entrySet()) {
					boolean isSkip = entry.getValue() == null;
					if (isSkip) {
						if (FeatureFlags.isTestMode()) {
						    Logger.warn(TAG, "exclude empty option key=%s", entry.getKey().name());
						}
						// nullの値は除外
						continue;
					}
					// Keys are enum names and put overwrites, so an option under LogParam.os or
					// LogParam.action_type replaces the fixed value set above; e.g. an action_type
					// option of "x" leaves action_type = "x".
					params.put(entry.getKey().name(), entry.getValue());
				}
			}
		}
		return params;
	}

	/**
	 * LeanplumとLocalyticsにのみイベントを送信する
	 *
	 * @param context
	 * @param eventCode
	 * @param options
	 */
	public static void trackLeanplumAndLocalytics(Context context, int eventCode, Map<LogParam, String> options) {
		try {
			if (context == null) {
				throw new IllegalArgumentException("context is null");
			}
			context = context.getApplicationContext();
			EventCodeDto dto = EventCodes.forCode(eventCode);

			HashMap<String, String> params = buildOptions(dto, options);

			// Sends no screen hits: only the Leanplum event and the AnalyticsHelper event, both
			// with the same params map.
			sendLeanplumEvent(dto, params);
			sendLocalyticsEvent(context, dto, params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

}
