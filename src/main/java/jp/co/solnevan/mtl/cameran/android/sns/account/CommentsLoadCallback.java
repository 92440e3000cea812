/*
 * Receives one page of comments for the post and appends each comment to the fragment's adapter. A
 * comment with mentions has its text rebuilt by MentionUtils, which also fills a new SparseArray
 * of mention positions. The page size sets the adapter's display mode. When doScroll is set, the
 * list then jumps to its end and scrolls again 100 ms later through ScrollToLastRunnable. Any
 * exception is logged, not thrown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;
import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsDto;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CommentsLoadCallback implements Callback<ApiResponseSnsCommentsDto> {
    CommentsLoadCallback(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(final ApiResponseSnsCommentsDto result) {
        try {
            // The task field is cleared before any other step, so it is null on every path, even
            // when a later step throws.
            owner.mCommentsTask = null;
            if (result != null && SnsConstants.apiVersion.equals(result.status)) {
                if (result.comments.size() != 0) {
                    owner.mCommentsDto = result;
                    if (owner.mCommentAdapter != null) {
                        for (final ApiResponseSnsCommentsCommentDto entity : result.comments) {
                            try {
                                // After the loop this holds the identifier of the last comment in
                                // the page. For a page of 10 comments, that is the tenth comment's
                                // identifier.
                                owner.mCommentsPage = entity.identifier;
                                // メンションユーザーを抽出
                                if (entity.mentionUsers.size() > 0) {
                                    entity.commentMentionUsers = new SparseArray<>();
                                    entity.comment = MentionUtils.buildMentionText(
                                                         entity.comment, entity.mentionUsers,
                                                         entity.commentMentionUsers, owner.requireActivity(),
                                                         MentionUtils.COMMENT_STYLE);
                                }
                            } catch (CoreException e) {
                                // メンションの抽出に失敗した場合は空文字をセットする
                                entity.commentMentionUsers.clear();
                                // If buildMentionText throws before the map exists, the clear() above
                                // throws a NullPointerException that the outer catch takes.
                                entity.commentMentionUsers = null;
                                entity.comment = "";
                                Logger.log(e);
                            } finally {
                                // The finally block adds the entity even when mention parsing
                                // failed. Such a comment is still listed, with empty text.
                                owner.mCommentAdapter.add(entity);
                            }
                        }
                    }
                }
                // 10件でない場合、さらに追加されることはないとみなす
                if (result.comments.size() != 10) {
                    // 次の読み込みが存在しない場合
                    owner.mCommentAdapter.setDisplayMode(2);
                } else {
                    // Exactly 10 comments keeps mode 0. Any other count, for example 7 or 0, sets
                    // mode 2.
                    owner.mCommentAdapter.setDisplayMode(0);
                }
            } else {
                if (result == null) {
                    owner.showRetryToast();
                } else {
                    owner.handleApiError(result.error);
                }
                owner.mCommentAdapter.setDisplayMode(0);
            }
            owner.mCommentAdapter.notifyDataSetChanged();
            // Adapterの変更を加えた後にリストをスクロールさせる
            if (owner.doScroll) {
                if (owner.mListView != null) {
                    // This runs only after notifyDataSetChanged, so the count includes the new
                    // rows. doScroll is reset afterwards, so later pages do not scroll.
                    owner.mListView.setSelectionFromTop(owner.mListView.getCount(), 0);
                }
                scheduleScrollToBottom();
                owner.doScroll = false;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void scheduleScrollToBottom() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        new Handler().postDelayed(new ScrollToLastRunnable(this), 100);
    }

    final SnsCommentFragment owner;
}
