/*
 * Continues the item-list load after billing setup finishes. On success it queries the inventory
 * for the given product ids with the fragment's inventoryListener; on failure it shows a
 * not-supported message instead.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabResult;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabSetupListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class SetupListener implements IabSetupListener {

	final ItemListCallback parent;
	final List skus;

	SetupListener(ItemListCallback parent, List skus) {
		this.parent = parent;
		this.skus = skus;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		// The helper is read through parent.fragment, so a helper cleared while setup ran ends the
		// chain without a query.
		if (this.parent.fragment.billingHelper == null) {
			// 課金ヘルパーが無い
			return;
		}
		AppLog.info("Setup finished.");
		if (!result.isSuccess()) {
			LayoutUtil.setContentLayout(this.parent.fragment.getAppContext(), R.string.msg_error_not_supported_billing_v3);
			AppLog.warn("Problem setting up in-app billing: " + result);
			return;
		}
		AppLog.info("Setup successful. Querying inventory.");
		this.parent.fragment.billingHelper.queryInventoryAsync(true, this.skus, this.parent.fragment.inventoryListener);
	}
}
