/*
 * Receives the single-timeline response for the post and builds the comment screen from it. A
 * failed or empty response only shows the API error or a retry toast. Otherwise the first post
 * becomes the fragment's post and its mentions are rendered. A new SnsCommentAdapter is then
 * attached to the list, and loadComments starts fetching comments.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsCommentAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class TimelineResponseCallback implements Callback<ApiResponseSnsTimelinesDto> {
    TimelineResponseCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsTimelinesDto result) {
        try {
            owner.dismissProgress();
            // isSuccess is checked first, so posts.size() is read only for a result that passed
            // that check.
            if (!ApiBaseTask.isSuccess(result) || result.posts.size() <= 0) {
                if (result != null && result.error != null) {
                    owner.handleApiError(result.error);
                } else {
                    owner.showRetryToast();
                }
                return;
            }
            owner.post = result.posts.get(0);
            // メンションユーザーを抽出
            if (owner.post.mentionUsers.size() > 0) {
                // A fresh position map is filled by buildMentionText each time. It is set only when
                // mentions exist.
                owner.post.userPositions = new SparseArray<>();
                owner.post.text = MentionUtils.buildMentionText(
                        owner.post.mentionText, owner.post.mentionUsers,
                        owner.post.userPositions, owner.requireActivity(), MentionUtils.POST_STYLE);
            }

            // リストを設定
            owner.mCommentAdapter = new SnsCommentAdapter(
                    owner.requireActivity(), 0, false, owner.post,
                    owner, owner);
            owner.mListView.setAdapter(owner.mCommentAdapter);
            // Comments are loaded only after the adapter exists, because CommentsLoadCallback adds
            // rows to mCommentAdapter.
            owner.loadComments();
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    final SnsCommentFragment owner;
}
