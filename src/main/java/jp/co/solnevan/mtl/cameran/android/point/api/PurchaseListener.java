/*
 * Handles the end of a billing purchase flow. A failure or a missing helper just closes the
 * progress dialog, and a success starts a GrantPointTask for the purchase that was bought.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabPurchaseListener;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabResult;

class PurchaseListener implements IabPurchaseListener {

	final RewardGetPointFragment fragment;

	PurchaseListener(RewardGetPointFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		if (this.fragment.billingHelper == null) {
			this.fragment.dismissProgress();
			// 課金ヘルパーが無い
			return;
		}
		AppLog.info("Purchase finished: " + result + ", purchase: " + purchase);

		if (result.isFailure()) {
			AppLog.info("Error purchasing: " + result);
			this.fragment.dismissProgress();
			return;
		}
		// 購入成功
		this.fragment.hideHeaderProgress();
		// Uses the account id as the token; GrantPointTask sends it with the purchase's receipt
		// and signature and consumes the purchase once points are granted.
		AsyncTask<Void, Void, ApiResponseGrantPointDto> task = this.fragment.createGrantPointTask(this.fragment.getAccountIdOrNull(), purchase);
		task.execute();
	}

}
