/*
 * Plain request holder with the device OS, a Facebook token and ID, and an int page.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestSnsPostFindFriendsFacebookDto extends ApiRequestDto {
	public String deviceOS;
	public String facebookToken;
	public String facebookId;
	public int page;
}
