/*
 * Handles the purchase response. Loading is always hidden first, and an error response stops
 * there. A purchaseStatus of 2 shows the shortage dialog. Any other status authorizes a filter
 * incentive when one is given, downloads type 4 contents, logs code 404000 and notifies the
 * listener.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class PurchaseCallback implements Callback<ApiResponseRWDPurchaseDto> {
	final ConsumePointFlow flow;

	PurchaseCallback(ConsumePointFlow flow) {
		this.flow = flow;
	}

	@Override
	public void onResult(ApiResponseRWDPurchaseDto resp) {
		flow.hideLoading();
		if (!ApiErrorHandler.handleErrorResponse(flow.activity, resp)) {
			if (resp.purchaseStatus == 2) {
				// The shortage is consumedPoint minus point, so 300 and 120 give 180.
				flow.showConsumeDialog(resp.point, resp.consumedPoint - resp.point);
			} else {
				if (resp.filterIncentiveIdentifier != 0) {
					IncentiveManager im = new IncentiveManager(flow.activity);
					im.setAuthorized(resp.filterIncentiveIdentifier);
				}
				// Checks the flow's product item type, not a type from the response.
				if (flow.product.productType == 4
						&& !TextUtils.isEmpty(resp.contentsUrl)) {
					// 壁紙はダウンロード
					flow.downloadContents(resp.contentsUrl);
				}
				flow.logStatusEvent(9, flow.product, flow.targetId, flow.pointText);
				if (flow.listener != null) {
					flow.listener.onPurchased(resp);
				}
			}
		}
	}
}
