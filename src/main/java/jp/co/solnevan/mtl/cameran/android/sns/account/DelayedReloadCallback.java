/*
 * When selected, hides the owning TimelineFragment's header progress, then opens the captured
 * post's detail 500 ms later through DelayedReloadRunnable on a Handler. The post and call source
 * are fixed at construction and handed on unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;

class DelayedReloadCallback implements OnTabSelectedListener {
    @Override
    public void onTabSelected(int tabPosition) {
        outerRef.hideHeaderProgress();

        // 投稿詳細への遷移を遅らせる
        new Handler().postDelayed(new DelayedReloadRunnable(this), 500);
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;
    final ApiResponseSnsTimelinesPostsDto post;
    final int callSource;

    /**
     * コンストラクタ
     */
    DelayedReloadCallback(TimelineFragment owner, ApiResponseSnsTimelinesPostsDto post, int callSource) {
        this.outerRef = owner;
        this.post = post;
        this.callSource = callSource;
    }
}
