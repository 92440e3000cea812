package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the Facebook and Twitter release APIs.
 */
public class ApiRequestSnsReleaseSnsDto extends ApiRequestDto {

    /**
     * Null until set; the mail address status request uses the same field name.
     */
    public String idsToken;

    public ApiRequestSnsReleaseSnsDto() {
    }
}
