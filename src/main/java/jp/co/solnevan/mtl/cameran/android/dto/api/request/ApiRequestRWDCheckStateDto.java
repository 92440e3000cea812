/*
 * Plain request holder carrying only a product ID for a state check.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRWDCheckStateDto extends ApiRequestDto {
	/* 商品ID*/
	public String productId;

}
