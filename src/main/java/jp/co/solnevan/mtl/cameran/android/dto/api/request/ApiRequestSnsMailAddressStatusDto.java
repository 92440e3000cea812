package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the mail address status API.
 */
public class ApiRequestSnsMailAddressStatusDto extends ApiRequestDto {

    /**
     * Null until set; the release request uses the same field name.
     */
    public String idsToken;

    public ApiRequestSnsMailAddressStatusDto() {
    }
}
