/*
 * Receives the billing helper's consume result for the fragment's selectedItem. It then either
 * reloads the item list or just closes the progress dialog, and records a tracking event with the
 * item's point and price.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabConsumeListener;
import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabResult;

class ConsumeListener implements IabConsumeListener {
	final RewardGetPointFragment fragment;

	ConsumeListener(RewardGetPointFragment fragment) {
		this.fragment = fragment;
	}

	// Called when consumption is complete
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		AppLog.info("Consumption finished. Purchase: " + purchase + ", result: " + result);
		// Runs the same way whatever result says. An item that was already owned triggers a full
		// reload through onLoginSuccess, which queries the server list and the inventory again.
		if (this.fragment.selectedItem != null && this.fragment.selectedItem.alreadyPurchased()) {
			// 購入済みアイテムの場合は一覧を再取得
			this.fragment.onLoginSuccess();
		} else {
			this.fragment.dismissProgress();
		}
		// 消化完了トラッキング
		if (this.fragment.selectedItem != null) {
			LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
			params.put(LogParam.point, this.fragment.selectedItem.getPoint());
			params.put(LogParam.price, this.fragment.selectedItem.price);
			EventTracker.trackEventWithOptions(this.fragment.getActivity(), 406002, params);
		}
	}
}
