package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the IVR phone auth API.
 */
public class ApiRequestIvrAuthPhoneAuthDto extends ApiRequestDto {

    /**
     * Kept as a String so leading zeros and a plus sign are kept.
     */
    public String number;

    public ApiRequestIvrAuthPhoneAuthDto() {
    }
}
