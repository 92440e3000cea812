/*
 * Receives the user status for a reward product and decides the next step on TimelineFragment: a
 * subscribe dialog, an email registration screen, or the point consumption flow. It also owns
 * showPurchaseDialog, which RiddPurchaseListener and RiddRegisterCallback call to show the
 * finished dialog.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.reward.ConsumePointFlow;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardPointDialog;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class RiddPurchaseCallback implements Callback<ApiResponseRIDDUserStatusDto> {
    final TimelineFragment owner;

    RiddPurchaseCallback(TimelineFragment owner) {
        this.owner = owner;
    }

    /**
     * Shows the done dialog only for a non-null product and a non-empty code; otherwise it returns
     * with no display. Its listener carries both values on.
     */
    final void showPurchaseDialog(ApiResponseRIDDProductItemDto productItem, String couponCode) {
        if ((productItem != null) && !TextUtils.isEmpty(couponCode)) {
            final Bundle bundle = RewardPointDialog.createDoneBundle(owner.context, productItem);
            RewardPointDialog.show(owner.getActivity(), new RiddProductDialogListener(this, productItem, couponCode), bundle);
        }
    }

    @Override
    public void onResult(final ApiResponseRIDDUserStatusDto userStatus) {
        owner.dismissProgress();

        // The status is stored before any check, so the fragment keeps it even when no further
        // step follows.
        owner.userStatusTask = null;
        owner.userStatus = userStatus;

        if (owner.rewardProduct != null) {
            // Nothing happens unless rewardProduct is set, userStatus is at least 1, and both
            // tryExchangePoints and checkResponse return false.
            if (userStatus.userStatus >= 1) {
                if (!owner.tryExchangePoints() && !owner.checkResponse(userStatus)) {
                    if (owner.rewardProduct.productType == 0) {
                        owner.showSubscribeDialog(userStatus);
                    } else {
                        // When requireEmailStatus is 1 and emailStatus is 0, the registration
                        // activity opens with the shop user id and product id instead of spending
                        // points.
                        if (owner.rewardProduct.requireEmailStatus == 1 && userStatus.emailStatus == 0) {
                            final RIDDEmailDto riddEmailDto = new RIDDEmailDto();
                            riddEmailDto.shopUserIdentifier = owner.targetId;
                            riddEmailDto.productIdentifier = owner.rewardProduct.productId;
                            final Intent intent = RIDDRegistFragmentActivity.createIntent(owner.context, userStatus, riddEmailDto);
                            owner.startActivity(intent);
                        } else {
                            String couponCode = null;
                            // If reading pointNumText fails, couponCode stays null and the flow
                            // starts anyway.
                            try {
                                couponCode = owner.pointNumText.getText().toString();
                            } catch (Exception e) {
                            }
                            final RiddPurchaseListener listener = new RiddPurchaseListener(this);
                            ConsumePointFlow.create(owner.getActivity(), owner.rewardProduct, owner.targetId, couponCode).startConsumePointFlow(listener);
                        }
                    }
                }
            }
        }
    }
}
