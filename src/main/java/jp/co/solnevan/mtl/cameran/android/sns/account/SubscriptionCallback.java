/*
 * Handles a subscription API result. It first clears subscriptionTask and dismisses progress. On
 * success it opens the RIDD registration screen with an email DTO built from the fragment's
 * targetId and reward product id; otherwise it passes the response to checkResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SubscriptionCallback implements Callback<ApiResponseDto> {

    SubscriptionCallback(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void onResult(ApiResponseDto response) {
        Intent intent;
        // Cleared before any branch, so the task reference is dropped on success and failure
        // alike.
        owner.subscriptionTask = null;
        owner.dismissProgress();
        if (ApiBaseTask.isSuccess(response)) {
            RIDDEmailDto email = new RIDDEmailDto();
            email.shopUserIdentifier = owner.targetId;
            // rewardProduct must be non-null when a success arrives, or this line throws
            // NullPointerException.
            email.productIdentifier = owner.rewardProduct.productId;
            intent = RIDDRegistFragmentActivity.createIntent(owner.context, owner.userStatus, email);
            owner.startActivity(intent);
        } else {
            owner.checkResponse(response);
        }
    }

    final TimelineFragment owner;
}
