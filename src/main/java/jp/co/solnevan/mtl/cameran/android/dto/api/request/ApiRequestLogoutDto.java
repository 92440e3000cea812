/*
 * Request DTO adding uuid, locale, os, device token and ids token strings to ApiRequestDto, with
 * no parcel code.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestLogoutDto extends ApiRequestDto
{
	public String uuid;

	public String locale;

	public String os;

	public String deviceToken;

	public String idsToken;
}
