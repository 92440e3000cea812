/*
 * Receives the result of the follow request that ShowQrCodeFragment.followUser starts. The
 * progress is dismissed first in every case. On success it opens the followed user's
 * TimelineFragment, marks the first follow, reports the pending follow id and title that
 * followUser saved, and sends action log 8 with the user id. Any other result shows a retry toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FollowResultCallback implements Callback<ResponsePostFollow> {
    final ShowQrCodeFragment fragment;

    FollowResultCallback(ShowQrCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponsePostFollow data) {
        // Dismissed before the try block, so the progress clears whether the request succeeded,
        // failed or a later call throws.
        fragment.dismissProgress();
        try {
            if (ApiBaseTask.isSuccess(data)) {
                TimelineFragment friendListFragment = new TimelineFragment();
                Bundle b = new Bundle();
                b.putInt("dto_type", 1);
                // The timeline opens for the identifier returned in the response, not for
                // pendingFollowId.
                b.putString("id", data.userIdentifier);
                b.putString("title", fragment
                        .getStringSafe(R.string.label_sns_find_add_friend_read_qr_friend_list_title));
                friendListFragment.setArguments(b);

                fragment.pushFragment(friendListFragment);
                UserInfoManager.getInstance(fragment.requireActivity()).markFirstFollow();

                // followUser sets these fields right after it starts the request, so by the time
                // this result arrives they hold the target's id and segment title.
                fragment.sendIdsAction(fragment.pendingFollowId, fragment
                        .pendingTitle);
                LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
                // Unlike the already-followed path in AccountLookupCallback, this log carries the
                // followed user's id.
                map.put(LogParam.user_id, data.userIdentifier);
                fragment.sendActionLog(
                        8, map);

            } else {
                fragment.showRetryToast();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}
