/*
 * Holds the one phone number string this request carries. Callers set it directly after the no-arg
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the IVR number API.
 */
public class ApiRequestIvrAuthPhoneNumberSendDto extends ApiRequestDto {

    public String number;

    public ApiRequestIvrAuthPhoneNumberSendDto() {
    }
}
