/*
 * Plain request holder carrying only the user identifier for a profile request.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDProfileDto extends ApiRequestDto{
	public String userIdentifier;
}
