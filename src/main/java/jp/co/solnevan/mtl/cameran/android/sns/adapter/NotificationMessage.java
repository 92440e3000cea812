/*
 * Holds the text and notification of one tappable message, together with a view type and log
 * parameters. The owning SnsNewsAdapter computes both of these once in the constructor:
 * toActionCode maps the action, and buildTapParams builds params from the action, the target
 * identifier and the type string.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

public class NotificationMessage {

    final SnsNewsAdapter owner;

    public String text;

    public ApiResponseSnsNotificationsNotificationDto notification;

    public int viewType;

    public LinkedHashMap<LogParam, String> params;

    public NotificationMessage(SnsNewsAdapter owner, ApiResponseSnsNotificationsNotificationDto notification, int action, String targetIdentifier, String text, String type) {
        this.owner = owner;
        this.text = text;
        this.notification = notification;
        this.viewType = owner.toActionCode(action);
        this.params = owner.buildTapParams(action, targetIdentifier, type);
    }
}
