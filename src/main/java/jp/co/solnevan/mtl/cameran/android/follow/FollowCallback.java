/*
 * Receives the follow task's response and looks up the pending entry by the user identifier in the
 * response. On success it sends an activity log for follows and fires onFollowChanged. The block
 * error code and every other failure each show their own message and revert the button. Every
 * outcome then clears the pending entry, re-enables the button and refreshes the handler's
 * adapter.
 */
package jp.co.solnevan.mtl.cameran.android.follow;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class FollowCallback implements Callback<ResponsePostFollow>
{
    final FollowButtonHandler handler;
    final View                followButton;
    final boolean             follow;

    FollowCallback(FollowButtonHandler handler, boolean follow, View followButton)
    {
        this.handler = handler;
        this.follow = follow;
        this.followButton = followButton;
    }

    @Override
    public void onResult(ResponsePostFollow response)
    {
        // The lookup relies on response.userIdentifier equalling the dto.identifier that
        // toggleFollow used as the key.
        ApiResponseSnsSuggestionPostsDto dto = handler.pendingRequests.get(response.userIdentifier);
        // Follow成功
        if (ApiBaseTask.isSuccess(response)) {
            // Activity log送信
            if (follow) {
                // Only follows produce an activity log, not unfollows. The log is built from the
                // target id and the follow user type in the response payload.
                String log = ActivityLogger.getTargetSegment(handler.activity,
                                                                     dto.identifier,
                                                                     response.payload.getFollowUserType());
                handler.dataSource.sendIdsAction(dto.identifier, log);
            }

            // Following(SNS Suggestions人物のFollow状態が変わったら通知)
            handler.onFollowChanged(dto.identifier, follow);
        }
        // ブロックエラー
        else if ("err.079".equals(response.getSafeErrorCode())) {
            LayoutUtil.setContentLayout(handler.activity.getApplicationContext(), R.string.msg_sns_block_operation_blocked);
            handler.resetFollowButton(followButton, dto, follow);
        }
        // その他フォローエラー
        else {
            LayoutUtil.setContentLayout(handler.activity.getApplicationContext(),
                                             R.string.msg_sns_error_follow);
            handler.resetFollowButton(followButton, dto, follow);

        }
        // Removing the entry lets the same user be toggled again. The button is re-enabled here
        // even after success, where resetFollowButton did not run.
        handler.pendingRequests.remove(dto.identifier);
        // 処理を完了したフォローボタンを再びEnabled
        followButton.setEnabled(true);
        handler.adapter.notifyDataSetChanged();
    }
}
