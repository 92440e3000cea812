/*
 * Holds a tapped user's id and notification, together with the k code and option map that the
 * adapter derives from the action. It is stored as a view tag so that click handlers can report
 * the tap later.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

/**
 * ユーザーIDとログ送信用の情報
 */
public class SnsNewsAdapter$UserIdWithLog {
    final SnsNewsAdapter adapter;
    public jp.co.solnevan.mtl.cameran.android.constants.k code;
    public ApiResponseSnsNotificationsNotificationDto news;
    public LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> options;
    public String userId;
    
    public SnsNewsAdapter$UserIdWithLog(SnsNewsAdapter adapter, ApiResponseSnsNotificationsNotificationDto news,
            int action, String tapType, String userId, String tapId) {
        this.adapter = adapter;
        this.userId = userId;
        this.news = news;
        // The code and options come from getCODE and createOptions. An unmapped action gives a
        // null code and tap_type/photo_id options.
        code = adapter.getCODE(action);
        options = adapter.createOptions(action, tapType, tapId);
    }
}
