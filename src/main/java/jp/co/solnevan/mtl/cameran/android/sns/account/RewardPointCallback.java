/*
 * Opens the reward point screen with request code 108, passing the point count parsed from the
 * fragment's point text. If reading or parsing that text fails in any way, the count stays 0:
 * "120" sends 120, while "" or "1,200" sends 0. A CoreException from starting the activity is
 * logged, not thrown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class RewardPointCallback implements OnTabSelectedListener {
    @Override
    public void onTabSelected(int tabPosition) {
        // ポイント獲得の処理に飛ぶ
        long curPoint = 0;
        try {
            // 現在のポイント数を取得していれば送る
            curPoint = Long.parseLong(outerRef.pointNumText.getText().toString());
        } catch (Exception e) {
            // noop
        }
        final Intent i = RewardGetPointFragmentActivity.createIntent(outerRef.context, 1, curPoint);
        try {
            outerRef.startActivityForResultSafe(i, 108);
        } catch (CoreException e) {
            Logger.error(e);
        }

    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    RewardPointCallback(TimelineFragment owner) {
        this.outerRef = owner;
    }
}
