/*
 * Plain request holder for registering an email: email token, idsToken and password.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDRegisterEmailDto extends ApiRequestDto {
	public String emailToken;
	public String idsToken;
	public String password;
}
