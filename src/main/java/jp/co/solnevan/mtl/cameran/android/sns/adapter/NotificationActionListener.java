package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

/**
 * Receives taps on parts of a notification row.
 */
public interface NotificationActionListener {

    /**
     * タイプ付きのアクションを通知
     *
     * @param notification 通知
     * @param action       アクションタイプ
     */
    void onTypedAction(ApiResponseSnsNotificationsNotificationDto notification, int action, String value);

    /**
     * 人ものタップアクションの通知
     *
     * @param notification 通知
     * @param identifier   対象のユーザの識別子
     * @param target       アクションタイプ
     */
    void onIdentifierAction(ApiResponseSnsNotificationsNotificationDto notification, String identifier, int target);

    /**
     * 詳細を含むタップアクション
     *
     * @param notification 通知
     * @param identifier   対象のユーザ識別子
     * @param hashTag      タグ文字列
     * @param target       アクションタイプ
     * @param params       アクション詳細
     */
    void onDetailedAction(ApiResponseSnsNotificationsNotificationDto notification, String identifier, String hashTag, int target, LinkedHashMap<LogParam, String> params);
}
