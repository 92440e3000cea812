/*
 * Bundles a notification, its target post and its list position with the SnsNewsAdapter that
 * created it. It only holds data and has no behavior.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsTargetPostDto;

class NotificationEntry {

    final SnsNewsAdapter owner;

    ApiResponseSnsNotificationsNotificationDto notification;

    SnsNewsTargetPostDto targetPost;

    int position;

    public NotificationEntry(SnsNewsAdapter owner, ApiResponseSnsNotificationsNotificationDto n, SnsNewsTargetPostDto p, int position) {
        this.owner = owner;
        notification = n;
        targetPost = p;
        this.position = position;
    }
}
