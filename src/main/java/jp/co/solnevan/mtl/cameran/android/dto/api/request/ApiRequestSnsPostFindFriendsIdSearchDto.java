/*
 * Carries the display name to search users by; callers set the public field directly, and
 * ApiManageSns.requestPostFindFriendsEachSns accepts it as an ApiRequestDto.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the find-by-name API.
 */
public class ApiRequestSnsPostFindFriendsIdSearchDto extends ApiRequestDto {

    public String displayName;

    public ApiRequestSnsPostFindFriendsIdSearchDto() {
    }
}
