package jp.co.solnevan.mtl.cameran.android.reward;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;

/**
 * Receives success only; errors and shortage are handled inside the flow and never reported here.
 */
public interface ConsumeResultListener {
	/**
	 * Callback after user requested subscribe. Check subscribeStatus in response item.
	 *
	 * @param resp Response for subscribe API.
	 */
	void onSubscribed(ApiResponseRWDSubscribeDto resp);

	/**
	 * Callback after user requested purchase. Check purchaseStatus in response item.
	 *
	 * @param resp Response for purchase API.
	 */
	void onPurchased(ApiResponseRWDPurchaseDto resp);
}
