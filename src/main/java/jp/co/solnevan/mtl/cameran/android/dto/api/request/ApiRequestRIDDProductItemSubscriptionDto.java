/*
 * Plain request holder carrying only the product ID for a product item subscription.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDProductItemSubscriptionDto extends ApiRequestDto {
	public String productId;
}
