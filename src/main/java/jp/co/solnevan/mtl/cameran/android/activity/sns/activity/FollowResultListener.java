/*
 * Receives each follow API response for a BaseSnsActivity and settles the matching PendingFollow,
 * found in the activity's pendingFollows by the response's userIdentifier. On failure the
 * immediate change made in toggleFollow is reversed and an error message shown; on success a new
 * follow is logged, onLoginComplete runs and the review dialog is offered. The entry is removed
 * after either branch completes so the account can be toggled again, while a null result leaves it
 * in place.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class FollowResultListener implements
        Callback<ApiRequestSnsPostFollowTask.ResponsePostFollow> {

    final BaseSnsActivity activity;

    FollowResultListener(BaseSnsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final ApiRequestSnsPostFollowTask.ResponsePostFollow result) {
        if (result != null) {
            try {
                PendingFollow pendingFollow = activity.pendingFollows.get(result.userIdentifier);

                // Reverses toggleFollow's change: a failed follow that went from flagFalse and 10
                // to flagTrue and 11 is restored to flagFalse and 10.
                if (!ApiBaseTask.isSuccess(result)) {
                    // 失敗時は元に戻してエラーメッセージ表示
                    if (SnsConstants.flagTrue.equals(pendingFollow.accountDto.follow)) {
                        pendingFollow.accountDto.follow = SnsConstants.flagFalse;
                        pendingFollow.accountDto.followerCount--;
                    } else {
                        pendingFollow.accountDto.follow = SnsConstants.flagTrue;
                        pendingFollow.accountDto.followerCount++;
                    }

                    // The code err.079 selects the blocked-operation message; every other failure
                    // shows the generic follow error.
                    int id = "err.079"
                            .equals(result.getSafeErrorCode()) ? R.string.msg_sns_block_operation_blocked
                            : R.string.msg_sns_error_follow;

                    LayoutUtil.setContentLayout(activity.getApplicationContext(), id);
                    if (pendingFollow.adapter != null) {
                        pendingFollow.adapter.notifyDataSetChanged();
                    }
                } else {
                    // Only a new follow is logged; a successful unfollow leaves flagFalse and
                    // sends no event.
                    if (SnsConstants.flagTrue
                            .equals(pendingFollow.accountDto.follow)) {
                        activity.logUserEvent(activity.followTargetId, activity.followLogKey);
                    }

                    activity.onLoginComplete();

                    ReviewDialog.showDialog(activity.getFragmentManagerSafe(), activity);
                }

                // Removal comes after handling, so toggleFollow's tap guard stays on until the
                // response is processed; a CoreException from the review dialog skips it.
                activity.pendingFollows.remove(result.userIdentifier);

            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }

}
