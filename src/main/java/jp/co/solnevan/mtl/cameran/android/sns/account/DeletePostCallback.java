/*
 * Handles the result of a post-delete request for TimelineFragment. On success it shows a deleted
 * message and removes the adapter entry whose identifier matches the fragment's pending post, also
 * dropping it from the cached timeline and the user feed. On failure it shows a server error
 * message. In every case the fragment's pending post and delete task are cleared afterwards.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

class DeletePostCallback implements Callback<ApiResponseDto> {

    @Override
    public void onResult(ApiResponseDto dto) {
        // Progress is dismissed before the response is checked, so it closes on success and
        // failure alike.
        outerRef.dismissProgress();
        try {
            if (ApiBaseTask.isSuccess(dto)) {
                Activity activity = outerRef.getActivity();
                LayoutUtil.setContentLayoutByName(activity,
                        outerRef.getStringSafe(R.string.msg_sns_photo_deleted));
                // 自ポストを削除
                for (ApiResponseSnsTimelinesPostsDto post : outerRef.mAdapter.getTimelinePosts()) {
                    // Entries are matched by identifier and null entries are skipped; only the
                    // first match is removed.
                    if ((post != null) && (post.identifier.equals(outerRef.post.identifier))) {
                        outerRef.mAdapter.getTimelinePosts().remove(post);
                        outerRef.mAdapter.notifyDataSetChanged();
                        outerRef.removeFromCachedTimeline(post);
                        // userfeed 削除
                        outerRef.removeFromUserFeed(post);
                        // The break is required: the list was just modified, so advancing the
                        // for-each iterator again would throw ConcurrentModificationException.
                        break;
                    }
                }
            } else {
                LayoutUtil.setContentLayoutByName(outerRef.getActivity(),
                        outerRef.getStringSafe(R.string.msg_sns_server_err_028));
            }

        } catch (CoreException e) {
            Logger.error(e);
        } finally {
            // Reset in finally so the pending post and task are cleared even when a CoreException
            // is thrown or no entry matched.
            outerRef.post = null;
            outerRef.mDeletePostTask = null;
        }
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    DeletePostCallback(TimelineFragment owner) {
        this.outerRef = owner;
    }
}
