/*
 * Plain request holder for a signup: display name, description, icon file, device token, version,
 * locale, OS, uuid, password and email token.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDSignupDto extends ApiRequestDto {
	public String displayName;
	public String description;
	public String iconFile;
	public String deviceToken;
	public String cameranVersion;
	public String locale;
	public String os;
	public String uuid;
	public String password;
	public String emailToken;
}
