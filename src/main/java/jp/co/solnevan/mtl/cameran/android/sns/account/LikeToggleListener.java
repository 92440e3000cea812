/*
 * Toggles the like on mLikedPost. When myLike equals the false flag, the count goes up and an add
 * request is sent with the post's identifier and its user's identifier. Otherwise the count goes
 * down and a remove request is sent. The adapter is redrawn even after a CoreException has been
 * logged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class LikeToggleListener implements OnTabSelectedListener {
    LikeToggleListener(final SnsCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onTabSelected(final int index) {
        try {
            if (owner.mLikedPost.myLike.equals(SnsConstants.flagFalse)) {
                owner.incrementLikeCount();
                owner.addPostLike(owner.mLikedPost.identifier, owner.mLikedPost.user.identifier);
            } else {
                owner.decrementLikeCount();
                owner.removePostLike(owner.mLikedPost.identifier);
            }
        } catch (CoreException e) {
            Logger.log(e);
        }
        owner.mCommentAdapter.notifyDataSetChanged();
    }

    final SnsCommentFragment owner;
}
