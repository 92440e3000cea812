/*
 * Carries the post to report; ApiManageSns.requestPostReport hands it to
 * CameranApiClient.reportPost, which returns a plain ApiResponseDto.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the post report API.
 */
public class ApiRequestSnsPostReportDto extends ApiRequestDto {

    public String postIdentifier;

    public ApiRequestSnsPostReportDto() {
    }
}
