/*
 * Toggles the like on one comment when tapped. It updates the comment's myLike flag and likeCount
 * at once, before the server answers, and then sends an add or remove request through the
 * fragment. The comment is stored in likedCommentsMap under its identifier. CommentLikeCallback or
 * CommentUnlikeCallback later find it there and keep or roll back the change.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CommentLikeToggleListener implements OnTabSelectedListener {
    CommentLikeToggleListener(final SnsCommentFragment fragment,
                              final ApiResponseSnsCommentsCommentDto aComment) {
        owner = fragment;
        comment = aComment;
    }

    @Override
    public void onTabSelected(final int i) {
        try {
            if (SnsConstants.flagFalse.equals(comment.myLike)) {
                comment.myLike = SnsConstants.flagTrue;
                comment.likeCount = comment.likeCount + 1;
                // The identifier sent with the request belongs to the post's user, not to the
                // comment's author.
                owner.addCommentLike(comment.identifier, owner.post.user.identifier);
            } else {
                comment.myLike = SnsConstants.flagFalse;
                comment.likeCount = comment.likeCount - 1;
                owner.removeCommentLike(comment.identifier);
            }
            owner.putLikedComment(comment.identifier, comment);
        } catch (CoreException e) {
            Logger.log(e);
        }
        owner.mCommentAdapter.notifyDataSetChanged();
    }

    final SnsCommentFragment owner;
    final ApiResponseSnsCommentsCommentDto comment;
}
