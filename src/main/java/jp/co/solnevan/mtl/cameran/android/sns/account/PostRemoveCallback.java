/*
 * Removes a post chosen in TimelineFragment: it drops the post from the cached timeline and starts
 * the delete request with the post and owner identifiers, logging any CoreException. The post is
 * then passed to cachePendingLike under its identifier, even when starting the delete failed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class PostRemoveCallback implements OnTabSelectedListener {


    @Override
    public void onTabSelected(int tabPosition) {
        try {
            // 履歴にある場合は削除
            outerRef.removeFromCachedTimeline(post);
            outerRef.startDeleteTask(post.identifier, post.user.identifier);

        } catch (CoreException e) {
            Logger.error(e);
        }

        outerRef.cachePendingLike(post.identifier, post);
    }

    final ApiResponseSnsTimelinesPostsDto post;
    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    PostRemoveCallback(TimelineFragment owner, ApiResponseSnsTimelinesPostsDto post) {
        this.outerRef = owner;
        this.post = post;
    }
}
