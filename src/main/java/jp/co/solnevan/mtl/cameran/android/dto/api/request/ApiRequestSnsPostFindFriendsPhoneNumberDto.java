/*
 * Has no fields of its own, so the request sends only what ApiRequestDto carries.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the find-by-phone-number API.
 */
public class ApiRequestSnsPostFindFriendsPhoneNumberDto extends ApiRequestDto {


    public ApiRequestSnsPostFindFriendsPhoneNumberDto() {
    }
}
