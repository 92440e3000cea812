/*
 * Plain request holder carrying a single email token for retrieving an email.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDGetEmailDto extends ApiRequestDto{
	public String emailToken;
}
