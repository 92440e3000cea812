package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the mail address status API; verify is JSON encrypted with the e-token.
 */
public class ApiResponseSnsGetMailAddressStatusDto extends ApiResponseDto {

    /**
     * Must be decrypted with the e-token before it can be read as JSON.
     */
    public String verify;

    public ApiResponseSnsGetMailAddressStatusDto() {
    }
}
