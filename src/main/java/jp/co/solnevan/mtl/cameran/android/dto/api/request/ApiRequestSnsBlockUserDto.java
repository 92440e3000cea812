package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the block and unblock APIs.
 */
public class ApiRequestSnsBlockUserDto extends ApiRequestDto {

    /**
     * One request type serves both block and unblock; the method called decides which.
     */
    public String blockedUserIdentifier;

    public ApiRequestSnsBlockUserDto() {
    }
}
