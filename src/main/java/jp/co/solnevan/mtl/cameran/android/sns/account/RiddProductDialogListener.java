/*
 * Reacts to the reward dialog. A result code of 0 sets TimelineFragment's shareType to 2 and
 * checks the Twitter token. The listener keeps the product and coupon code so that
 * RiddRegisterCallback can reopen the purchase dialog afterwards. Other result codes do nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.support.v4.app.FragmentActivity;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardDialogListener;

class RiddProductDialogListener implements RewardDialogListener {
    final RiddPurchaseCallback owner;
    final ApiResponseRIDDProductItemDto productItem;
    final String couponCode;

    RiddProductDialogListener(RiddPurchaseCallback owner, ApiResponseRIDDProductItemDto productItem, String couponCode) {
        this.owner = owner;
        this.productItem = productItem;
        this.couponCode = couponCode;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode) {
        if (resultCode == 0) {
            // ログインタイプをセットする
            owner.owner.shareType = 2;
            final FragmentActivity activity = owner.owner.getActivity();
            // With no activity attached, the token check is skipped altogether.
            if (activity != null) {
                owner.owner.hideHeaderProgress();
                new TwitterManager(activity).checkToken(new RiddRegisterCallback(this));
            }
        }
    }
}
