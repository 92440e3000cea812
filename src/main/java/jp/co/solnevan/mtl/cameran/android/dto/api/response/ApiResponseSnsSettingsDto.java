/*
 * Wraps the settings that the SNS settings API returns; ApiManageSns.requestSnsSettings gets it
 * from CameranApiClient.getSnsSettings.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the SNS settings API.
 */
public class ApiResponseSnsSettingsDto extends ApiResponseDto {

    public ApiResponseSnsSettingsSettingsDto settings;

    public ApiResponseSnsSettingsDto() {
    }
}
