/*
 * Reacts to taps inside the notification rows of SnsNewsFragment. Each handler reports tracking
 * data through the fragment, then pushes a user list or comment screen or opens a photo detail.
 * The fragment's viewType decides which trackers run: logNotificationTap and the event in
 * onDetailedAction fire only when it is 0. Switches map notification action codes to event ids and
 * typed actions to list modes, and codes not listed produce no event or no navigation.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

import calvizo.core.http.StringUtils;

class NotificationActionListener implements jp.co.solnevan.mtl.cameran.android.sns.adapter.NotificationActionListener {

    final SnsNewsFragment fragment;

    NotificationActionListener(SnsNewsFragment fragment) {
        this.fragment = fragment;
    }

    private void logNotificationTap(final ApiResponseSnsNotificationsNotificationDto dto) {
        // Only view type 0 logs taps here.
        if (fragment.viewType != 0) return;

        int eventId = 0;
        LinkedHashMap<LogParam, String> ebo = new LinkedHashMap<LogParam, String>();

        // Actions 0, 4, 5 and 7 log tap type "2" with the user id under their own event. Actions
        // 10 and 11 share event 5730 and add the first target post's id, plus its comment id when
        // that is not empty. Any other action leaves eventId at 0, so nothing is sent.
        switch (dto.action) {
            case 0:
                eventId = 2360;

                ebo.put(LogParam.news_o4_tap_type, "2");
                ebo.put(LogParam.news_o4_user_id, dto.user.identifier);
                break;
            case 4:
                eventId = 2370;

                ebo.put(LogParam.news_o5_tap_type, "2");
                ebo.put(LogParam.news_o5_user_id, dto.user.identifier);
                break;
            case 5:
                eventId = 2380;

                ebo.put(LogParam.news_o6_tap_type, "2");
                ebo.put(LogParam.news_o6_user_id, dto.user.identifier);
                break;
            case 7:
                eventId = 2390;

                ebo.put(LogParam.news_o7_tap_type, "2");
                ebo.put(LogParam.news_o7_user_id, dto.user.identifier);
                break;
            case 10:
            case 11:
                eventId = 5730;

                ebo.put(LogParam.news_tap_type, "2");
                ebo.put(LogParam.news_reply_user_id, dto.user.identifier);
                // These actions require targetPosts to hold at least one element.
                ebo.put(LogParam.news_reply_photo_id, dto.targetPosts.get(0).identifier);

                if (StringUtils.isNotEmpty(dto.targetPosts.get(0).commentIdentifier)) {
                    ebo.put(LogParam.news_reply_com_id, dto.targetPosts.get(0).commentIdentifier);
                }

                break;
        }

        if (eventId != 0) {
            EventTracker.trackEventWithOptions(fragment.getActivity(), eventId, ebo);
        }
    }

    @Override
    public void onTypedAction(ApiResponseSnsNotificationsNotificationDto notification, int type, String identifier) {
        fragment.trackNotification(notification, 5);
        fragment.trackFollowNotification(notification, identifier, 5);

        Fragment f = new SnsUserListFragment();
        Bundle b = new Bundle();
        b.putString("id", identifier);

        // Types 12, 13 and 14 open the user list in modes 2, 3 and 4. Any other type returns after
        // the two tracking calls, with no screen pushed and no trackAction.
        switch (type) {
            case 12:
                b.putInt("list_mode", 2);
                break;
            case 13:
                b.putInt("list_mode", 3);
                break;
            case 14:
                b.putInt("list_mode", 4);
                break;
            default:
                return;
        }
        b.putInt("from", 9);
        f.setArguments(b);
        fragment.pushFragment(f);

        // 通知タップ
        fragment.trackAction(notification.action);
    }

    @Override
    public void onIdentifierAction(ApiResponseSnsNotificationsNotificationDto notification, String identifier, int rank) {
        logNotificationTap(notification);

        fragment.trackNotification(notification, rank);
        fragment.trackFollowNotification(notification, identifier, rank);

        // 通知タップ
        fragment.trackAction(notification.action);

        fragment.showPhotoDetail(identifier);
    }

    @Override
    public void onDetailedAction(final ApiResponseSnsNotificationsNotificationDto notification, String identifier, String identifier2, int rank, LinkedHashMap<LogParam, String> fbo) {

        // In view type 0 the rank argument is sent as the event id with fbo. Otherwise only the
        // follow-notification tracker runs.
        if (fragment.viewType == 0) {
            fragment.trackNotification(notification, 2);
            EventTracker.trackEventWithOptions(fragment.getActivity(), rank, fbo);
        } else {
            fragment.trackFollowNotification(notification, identifier, 2);
        }

        Bundle bundle = new Bundle();
        bundle.putString(SnsCommentFragment.ARG_POST_ID, identifier);
        bundle.putInt(SnsCommentFragment.ARG_FROM_SRC, 8);

        Fragment snsCommentFragment = new SnsCommentFragment();
        snsCommentFragment.setArguments(bundle);
        fragment.pushFragment(snsCommentFragment);

        // 通知タップ
        fragment.trackAction(notification.action);
    }
}
