/*
 * Holds a reply-user lookup's search text together with the list of suggested users it returned.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply users API Response Dto
 * 
 */
public class ApiResponseSnsReplyUsersDto extends ApiResponseDto {

	public String searchText;
	public List<ApiResponseInputSuggestDto> mentionUserDtoList;
}
