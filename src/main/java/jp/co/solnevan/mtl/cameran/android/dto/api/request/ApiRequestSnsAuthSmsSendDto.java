package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the SMS auth-code send API; number is in E.164 form.
 */
public class ApiRequestSnsAuthSmsSendDto extends ApiRequestDto {

    /**
     * E.164 form is a plus sign, country code and subscriber number, with no spaces.
     */
    public String number;
    public String lang;

    public ApiRequestSnsAuthSmsSendDto() {
    }
}
