/*
 * Keeps push-open log records as one JSON string in the CameranLoggerPref shared preferences and
 * sends them from a background thread. send may park a new record in newData, then starts a thread
 * running m with this instance and the application context. getUnsentLogs reads and sorts the
 * stored list and appends that parked record; saveUnsentLogs writes the list back or clears the
 * file. The static sProcessing flag makes send skip starting a thread while it is true.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationListDto;

import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * プッシュ通知開封ログ送信クラス
 * 
 *
 */
public class PushOpenNotificationLogSendUtil {

    static boolean sIsDebug = false;
    
    /**
     * ログを投げる間 true
     */
    static boolean sProcessing = false;

    static final String TAG = PushOpenNotificationLogSendUtil.class.getSimpleName();

    /**
     * 未送信のログを貯める
     */
    private static final String PREF_KEY_UNSENTLOG = "PREF_KEY_OPEN_PUSH_NOTIFICATION_UNSENT";

    /**
     * Eagerly built single instance; newData lives on it, so all send calls share one pending
     * slot.
     */
    private static final PushOpenNotificationLogSendUtil sInstance = new PushOpenNotificationLogSendUtil();

    private ApiRequestOpenPushNotificationDto newData;

    private PushOpenNotificationLogSendUtil() {

    }

    /**
     * 未送信のログを削除
     * @param ctx
     */
    private void clearUnsentLogs(Context ctx) {
        // clear() empties the whole CameranLoggerPref file, not only PREF_KEY_UNSENTLOG.
        getPrefs(ctx).edit().clear().commit();
        if (sIsDebug) Logger.debug(TAG, "clearUnsentLogs");
    }

    public static PushOpenNotificationLogSendUtil getInstance() {
        return (PushOpenNotificationLogSendUtil) sInstance;
    }

    private SharedPreferences getPrefs(Context ctx) {
        final Context appCtxt = ctx.getApplicationContext();
        SharedPreferences prefs = appCtxt.getSharedPreferences("CameranLoggerPref", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * 未送信のログを取得
     * @param ctx
     */
    final ApiRequestOpenPushNotificationListDto getUnsentLogs(Context ctx) {
        String json = getPrefs(ctx).getString(PREF_KEY_UNSENTLOG, null);
        ApiRequestOpenPushNotificationListDto logdatas;
        try {
        	// Malformed JSON or a non-numeric pushIdentifier lands in the catch, which returns an
        	// empty list in place of the stored records; the stored JSON stays as it was.
        	logdatas = new calvizo.lib.json.parser.JsonParser().fromJson(json, ApiRequestOpenPushNotificationListDto.class);
        	Collections.sort(logdatas.logdata, new Comparator<ApiRequestOpenPushNotificationDto>(){
				@Override
				public int compare(ApiRequestOpenPushNotificationDto lhs, ApiRequestOpenPushNotificationDto rhs) {
				     // Sorted ascending by numeric pushIdentifier; the comparator never returns 0, so
				     // equal ids have no defined order.
				     return (Integer.parseInt(lhs.pushIdentifier) < Integer.parseInt(rhs.pushIdentifier) ? -1 : 1);
				} 
        	});
        } catch (Exception e) {
        	logdatas = new ApiRequestOpenPushNotificationListDto();
        	logdatas.logdata = new ArrayList<ApiRequestOpenPushNotificationDto>();
        }

        // The parked record is appended after sorting, so it sits last whatever its id. It is
        // consumed, so a later call won't add it twice.
        if (newData != null) {
        	logdatas.logdata.add(newData);
        	newData = null;
        }

        return logdatas;
    }
    
    /**
     * 未送信のログを更新
     * @param ctx
     */
    final void saveUnsentLogs(Context ctx, ApiRequestOpenPushNotificationListDto logdatas) {
        // A null or empty list clears storage instead of saving an empty array.
        if (logdatas != null && logdatas.logdata != null && !logdatas.logdata.isEmpty()) {
            SharedPreferences prefs = getPrefs(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            String json = new calvizo.lib.json.parser.JsonParser().toJson(logdatas, ApiRequestOpenPushNotificationListDto.class);
            if (StringUtils.isEmpty(json)) {
                clearUnsentLogs(ctx);
            } else {
                editor.putString(PREF_KEY_UNSENTLOG, json);
                editor.commit();
                if (sIsDebug) Logger.debug(TAG, "saveUnsentLogs %s", json);
            }
        } else {
            clearUnsentLogs(ctx);
        }
    }

    public static void setDebug(boolean isDebug) {
    	sIsDebug = isDebug;
    }

    /**
     * 送信
     */
    public void send(Context ctx) {
        // In this class sProcessing is set back to false only when starting the thread throws;
        // while it is true, calls only log a warning.
        if (!sProcessing) {
            try {
            		new Thread(new m(this, ctx.getApplicationContext())).start();
            } catch (Exception e) {
                sProcessing = false;
                if (sIsDebug) Logger.logException(e);
            }
        } else {
            if (sIsDebug) Logger.warn(TAG, "send processing=%s", sProcessing);
        }
    }

    /**
     * 送信
     */
    public void send(Context ctx, ApiRequestOpenPushNotificationDto newData) {
        if (!sProcessing) {
            try {
            	// Set before the thread starts, so getUnsentLogs on that thread can pick it up.
            	// When sProcessing skips this branch, the record is not kept.
            	this.newData = newData;
            	new Thread(new m(this, ctx.getApplicationContext())).start();
            } catch (Exception e) {
                sProcessing = false;
                if (sIsDebug) Logger.logException(e);
            }
        } else {
            if (sIsDebug) Logger.warn(TAG, "send processing=%s", sProcessing);
        }
    }
}
