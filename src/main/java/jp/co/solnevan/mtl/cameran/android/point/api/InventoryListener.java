/*
 * Receives the billing inventory query result and stops the refresh and progress indicators first,
 * so they end on every path. It then merges product details into the fragment's items and redraws
 * the list.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabInventory;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabInventoryListener;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabResult;

class InventoryListener implements IabInventoryListener {

	final RewardGetPointFragment fragment;

	InventoryListener(RewardGetPointFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQueryFinished(IabResult result, IabInventory inventory) {
		this.fragment.finishRefresh();
		this.fragment.dismissProgress();
		if (this.fragment.billingHelper == null) {
			return;
		}
		// On failure, or after billingHelper was cleared, items and the adapter keep their
		// previous contents.
		if (result.isFailure()) {
			// handle error
			AppLog.warn("Failed to query inventory: " + result);
			return;
		}

		AppLog.info("Query inventory was successful.");
		AppLog.info(inventory.toString());

		// スキューデータ反映
		this.fragment.applyInventory(inventory);

		// アダプター再表示
		this.fragment.updateAdapter();
	}
}
