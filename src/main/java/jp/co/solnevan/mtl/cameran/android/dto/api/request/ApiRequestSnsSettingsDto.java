package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the SNS settings API.
 */
public class ApiRequestSnsSettingsDto extends ApiRequestDto {


    /**
     * Declares no fields; it carries only what ApiRequestDto holds.
     */
    public ApiRequestSnsSettingsDto() {
    }
}
