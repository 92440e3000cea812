/*
 * Queues push-notification open logs and hands them to SendLogsRunnable on a new thread for
 * upload. Unsent logs persist as JSON under one key in a dedicated preferences file;
 * loadUnsentLogs reads and sorts them and appends the single pendingLog set by sendLog. The static
 * sendInProgress flag is shared with SendLogsRunnable, which sets and clears it; debugEnabled
 * turns on logging and, in the runnable, skips the network call.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationListDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;
import calvizo.lib.json.parser.JsonParser;

/**
 * プッシュ通知ApiLogger
 * 
 * プッシュ通知開封のログ送信処理
 */
public class PushLogSender {
    static final String TAG = PushLogSender.class.getSimpleName();
    /**
     * When true, SendLogsRunnable never calls the API, so logs only move between memory and
     * storage.
     */
    static boolean debugEnabled = false;
    static boolean sendInProgress = false;

    private static final PushLogSender INSTANCE = new PushLogSender();

    /**
     * Holds at most one log from sendLog until the next loadUnsentLogs moves it into the list; it
     * lives in memory only until the runnable saves that list.
     */
    private ApiRequestOpenPushNotificationDto pendingLog;

    private PushLogSender() {
    }

    public static PushLogSender getInstance() {
        return INSTANCE;
    }

    void saveUnsentLogs(Context context, ApiRequestOpenPushNotificationListDto logs) {
        if (logs == null || logs.logdata == null || logs.logdata.isEmpty()) {
            // An empty or missing list clears the whole preferences file rather than removing one
            // key.
            clearUnsentLogs(context);
        } else {
            SharedPreferences.Editor editor = getLogPrefs(context).edit();
            JsonParser sMapper = new JsonParser();
            String json = sMapper.toJson(logs, ApiRequestOpenPushNotificationListDto.class);
            if (StringUtils.isEmpty(json)) {
                clearUnsentLogs(context);
            } else {
                editor.putString("PREF_KEY_OPEN_PUSH_NOTIFICATION_UNSENT", json);
                editor.apply();
                if (debugEnabled) {
                    Logger.debug(TAG, "saveUnsentLogs %s", json);
                }
            }
        }

    }

    final ApiRequestOpenPushNotificationListDto loadUnsentLogs(Context context) {

        ApiRequestOpenPushNotificationListDto result;
        String json = getLogPrefs(context).getString("PREF_KEY_OPEN_PUSH_NOTIFICATION_UNSENT", null);
        // Any failure in reading, parsing or sorting, including no stored value, falls through to
        // the empty list built in the catch.
        try {
            // pushIdentifier順に並べ替える
            JsonParser mapper = new JsonParser();
            result = mapper.fromJson(json, ApiRequestOpenPushNotificationListDto.class);
            Collections.sort(result.logdata, new UnsentLogComparator(this));
        } catch (Exception e) {
            result = new ApiRequestOpenPushNotificationListDto();
            result.logdata = new ArrayList<ApiRequestOpenPushNotificationDto>();
        }
        if (pendingLog != null) {
            // Added after sorting, so the pending log sits at the end whatever its pushIdentifier;
            // clearing it means it is taken only once.
            result.logdata.add(pendingLog);
            pendingLog = null;
        }
        return result;
    }

    private void clearUnsentLogs(Context context) {
        getLogPrefs(context).edit().clear().commit();
        if (debugEnabled) {
            Logger.debug(TAG, "clearUnsentLogs");
        }
    }

    private SharedPreferences getLogPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE.
        return context.getApplicationContext().getSharedPreferences("CameranLoggerPref", 0);
    }

    public void sendUnsentLogs(Context context) {
        // The flag is set by the runnable on the worker thread, not here; the runnable checks it
        // again before doing any work.
        if (!sendInProgress) {
            try {
                new Thread(new SendLogsRunnable(this, context.getApplicationContext())).start();
            } catch (Exception e) {
                sendInProgress = false;
                // エラーになっても処理は続ける
                if (debugEnabled) {
                    Logger.printStackTrace(e);
                }
            }
        } else {
            if (debugEnabled) {
                Logger.warn(TAG, "send processing=%s", sendInProgress);
            }
        }
    }

    public void sendLog(Context context, ApiRequestOpenPushNotificationDto log) {
        if (!sendInProgress) {
            try {
                // Set before the thread starts so the runnable's loadUnsentLogs picks it up.
                pendingLog = log;
                new Thread(new SendLogsRunnable(this, context.getApplicationContext())).start();
            } catch (Exception e) {
                sendInProgress = false;
                // エラーになっても処理は続ける
                if (debugEnabled) {
                    Logger.printStackTrace(e);
                }
            }
        } else {
            // While a send is running the given log is not kept; only this debug warning is
            // written.
            if (debugEnabled) {
                Logger.warn(TAG, "send processing=%s", sendInProgress);
            }
        }
    }
}
