/*
 * Plain request holder for generating an email: a shop user identifier, a product ID and a locale.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDGenerateEmailDto extends ApiRequestDto {
	public String shopUserIdentifier;
	public String productId;
	public String locale;
}
