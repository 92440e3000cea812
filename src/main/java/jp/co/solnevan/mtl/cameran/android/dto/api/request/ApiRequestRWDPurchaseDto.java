/*
 * Plain request holder for a purchase: product ID, purchase transaction ID and the device
 * identifier uuid, all as strings.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRWDPurchaseDto extends ApiRequestDto {
	/* 商品情報 */
	/** 商品ID */
	public String productId;
	/* 購入トランザクション情報 */
	/** 購入トランザクション情報 */
	public String transactionId;
	/* 購入後アプリユーザ情報 */
	/** 端末を特定している識別子 */
	public String uuid;
}
