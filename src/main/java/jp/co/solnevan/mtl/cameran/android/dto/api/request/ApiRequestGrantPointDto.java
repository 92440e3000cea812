/*
 * Request DTO adding signature, product id and receipt strings to ApiRequestDto, with no parcel
 * code of its own.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestGrantPointDto extends ApiRequestDto {
	public String signature;
	public String productId;
	public String receipt;
}
