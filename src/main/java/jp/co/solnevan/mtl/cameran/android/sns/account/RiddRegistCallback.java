/*
 * Dialog callback for reward registration, built with whether the user is already registered and
 * with their status. On the positive button, a registered user starts the subscription task, but
 * only if the network check passes; an unregistered user is sent to the registration screen with
 * an email DTO holding the target ID and the reward product ID. Negative and cancel clicks do
 * nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;

class RiddRegistCallback implements DialogCallback {

    /**
     * コンストラクタ
     */
    RiddRegistCallback(TimelineFragment owner, boolean isRegistered, ApiResponseRIDDUserStatusDto status) {
        this.outerRef = owner;
        this.isRegistered = isRegistered;
        this.status = status;
    }

    @Override
    public void onPositiveClick(int which) {
        if (isRegistered) {
            if (outerRef.checkNetwork(outerRef.context)) {
                outerRef.hideHeaderProgress();

                outerRef.startSubscriptionTask();
            }
        } else {
            final RIDDEmailDto email = new RIDDEmailDto();
            email.shopUserIdentifier = outerRef.targetId;
            // rewardProduct must be set on the fragment before this path runs, since its productId
            // is read directly.
            email.productIdentifier = outerRef.rewardProduct.productId;
            Intent i = RIDDRegistFragmentActivity.createIntent(outerRef.context, status, email);
            outerRef.startActivity(i);
        }
    }

    @Override
    public void onNegativeClick(int which) {
        // noop
    }

    @Override
    public void onCancelClick2(int which) {
        // noop
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;
    /**
     * 登録済みかどうか
     */
    final boolean isRegistered;
    /**
     * ステータス情報
     */
    final ApiResponseRIDDUserStatusDto status;
}
