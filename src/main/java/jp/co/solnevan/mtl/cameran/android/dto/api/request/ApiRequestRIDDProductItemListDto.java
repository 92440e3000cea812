/*
 * Plain request holder for a paged product item list: page number, user identifier and locale.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDProductItemListDto extends ApiRequestDto{
	public int pageNum;
	public String userIdentifier;
	public String locale;
}
