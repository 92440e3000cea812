/*
 * Finishes a follow request started by FollowButtonHandler. On a null answer it shows an error and
 * re-enables the button. Otherwise it finds the pending notification by the user identifier in the
 * answer. On success it logs the follow; on an API error it shows a message and updates the toggle
 * through the owner. In both cases it removes the pending entry and enables the button.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class FollowResponseCallback implements Callback<ResponsePostFollow> {

    final FollowButtonHandler owner;
    final boolean follow;
    final View button;

    FollowResponseCallback(FollowButtonHandler owner, boolean follow, View button) {
        this.owner = owner;
        this.follow = follow;
        this.button = button;
    }

    @Override
    public void onResult(ResponsePostFollow result) {
        if (result == null) {
            LayoutUtil.setContentLayout(owner.activity.getApplicationContext(), R.string.msg_sns_error_follow);
            button.setEnabled(true);
            return;
        }
        // If the answer's user is no longer pending, there is nothing to update but the button.
        ApiResponseSnsNotificationsNotificationDto notification = owner.pendingFollows.get(result.userIdentifier);
        if (notification == null) {
            button.setEnabled(true);
            return;
        }
        if (ApiBaseTask.isSuccess(result)) {
            // フォローをするとき
            if (follow) {
                String source = ActivityLogger.getTargetSegment(owner.activity, notification.user.identifier,
                        result.payload.getFollowUserType());
                owner.fragment.sendIdsAction(notification.user.identifier, source);
            }

            owner.logFollowAction(notification.user.identifier, follow);

        } else {

            // Error code "err.079" selects the blocked-operation message; any other error shows
            // the generic follow error.
            int messageId = "err.079".equals(result.getSafeErrorCode()) ? R.string.msg_sns_block_operation_blocked
                    : R.string.msg_sns_error_follow;
            LayoutUtil.setContentLayout(owner.activity.getApplicationContext(), messageId);
            owner.updateFollowButton(button, notification);
        }

        // Removing the entry lets the next click for this user send a new request.
        owner.pendingFollows.remove(notification.user.identifier);
        button.setEnabled(true);
    }

}
