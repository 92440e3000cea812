/*
 * Takes the server's item list, shows the returned point balance and stores the products as the
 * fragment's items. It then starts a billing inventory query for their product ids, running
 * billing setup first when it is not done yet.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto.ApiResponseIabItemDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.http.CollectionUtils;

/**
 * アイテム一覧取得
 */
class ItemListCallback implements Callback<ApiResponseIabItemListDto> {

	final RewardGetPointFragment fragment;

	ItemListCallback(RewardGetPointFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @param response
	 */
	@Override
	public void onResult(ApiResponseIabItemListDto response) {

		// エラーレスポンスの場合
		if (fragment.checkResponse(response)) {
			fragment.finishRefresh();
			fragment.dismissProgress();
			return;
		}
		// ポイント表示
		fragment.updatePointInfo(response.point, response.expireDate);

		// With no helper or no products, the point info is already updated, but items stay as they
		// were and no inventory query starts.
		if (fragment.billingHelper == null || CollectionUtils.isNullOrEmpty(response.products)) {
			fragment.finishRefresh();
			fragment.dismissProgress();
			return;
		}

		fragment.items = (ArrayList<ApiResponseIabItemDto>) response.products;

		// productId一覧を作成
		ArrayList<String> productIds = new ArrayList<String>();
		for (ApiResponseIabItemDto d : fragment.items) {
			productIds.add(d.productId);
		}

		// 取得開始
		if (fragment.billingHelper.isSetupDone()) {
			// 初期化済みの場合はsetupは呼ばない
			fragment.billingHelper.queryInventoryAsync(true, productIds, fragment.inventoryListener);
		} else {
			// SetupListener keeps productIds and issues the same queryInventoryAsync call once
			// setup succeeds.
			fragment.billingHelper.startSetup(new SetupListener(this, productIds));
		}
	}

}
