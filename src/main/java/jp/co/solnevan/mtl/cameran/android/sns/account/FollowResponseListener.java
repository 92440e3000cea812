/*
 * Handles the reply to a follow or unfollow request. The pending FriendItem is looked up in the
 * fragment's followTasks map by the reply's user identifier. On failure, the friend's follow flag
 * is inverted, an error message chosen by error code is shown and the list is redrawn. On success
 * the action is run and logged. A null reply returns at once; otherwise the map entry is removed
 * on both branches.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class FollowResponseListener implements Callback<ApiRequestSnsPostFollowTask.ResponsePostFollow> {
    final SnsFindFriendsFragment owner;

    FollowResponseListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiRequestSnsPostFollowTask.ResponsePostFollow result) {
        if (null == result) {
            return;
        }

        FriendItem item = owner.followTasks.get(result.userIdentifier);
        if (!ApiBaseTask.isSuccess(result)) {
            // A failure inverts the local follow flag: true becomes false, and any other value
            // becomes true.
            if (SnsConstants.flagTrue.equals(item.friend.follow)) {
                item.friend.follow = SnsConstants.flagFalse;
            } else {
                item.friend.follow = SnsConstants.flagTrue;
            }
            final String err = result.getSafeErrorCode();
            int resId;
            // err.079 selects the blocked-operation message; any other code gets the generic
            // follow error.
            if ("err.079".equals(err)) {
                // アカウントブロックエラーの場合
                resId = R.string.msg_sns_block_operation_blocked;
            } else {
                resId = R.string.msg_sns_error_follow;
            }
            LayoutUtil.setContentLayout(owner.appContext, resId);
            item.adapter.notifyDataSetChanged();
        } else {
            // sendIdsAction runs only when the friend is now marked as followed. Action code 8 is
            // run and logged with the user id for both follow and unfollow.
            if (SnsConstants.flagTrue.equals(item.friend.follow)) {
                String message = ActivityLogger.getTargetSegment(owner.appContext, item.friend.identifier, result.payload.getFollowUserType());
                owner.sendIdsAction(item.friend.identifier, message);
            }
            owner.runActionForCode(8);
            LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
            options.put(LogParam.user_id, result.userIdentifier);
            owner.sendActionLog(8, options);
        }
        // Not reached for a null reply, because that case returns early.
        owner.followTasks.remove(result.userIdentifier);
    }
}
