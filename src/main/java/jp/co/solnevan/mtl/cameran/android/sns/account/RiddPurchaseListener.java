/*
 * Applies the result of the point consumption flow to TimelineFragment. Both outcomes refresh the
 * point display, copy the new status into rewardProduct, redraw the list, and then call
 * showPurchaseDialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.reward.ConsumeResultListener;

class RiddPurchaseListener implements ConsumeResultListener {
    final RiddPurchaseCallback owner;

    RiddPurchaseListener(RiddPurchaseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchased(ApiResponseRWDPurchaseDto response) {
        owner.owner.updatePointView(response.point, response.expireDate);

        owner.owner.rewardProduct.purchaseStatus = response.purchaseStatus;
        owner.owner.mAdapter.notifyDataSetChanged();
        // targetId is passed as the code, so the dialog appears only when targetId is non-empty.
        owner.showPurchaseDialog(owner.owner.rewardProduct, owner.owner.targetId);
    }

    @Override
    public void onSubscribed(ApiResponseRWDSubscribeDto response) {
        owner.owner.updatePointView(response.point, response.expireDate);

        owner.owner.rewardProduct.subscribeStatus = response.subscribeStatus;
        // Both status and count are copied, so the list row shows the new subscription state after
        // notifyDataSetChanged.
        owner.owner.rewardProduct.subscribeCount = response.subscribeCount;
        owner.owner.mAdapter.notifyDataSetChanged();
        owner.showPurchaseDialog(owner.owner.rewardProduct, owner.owner.targetId);
    }
}
