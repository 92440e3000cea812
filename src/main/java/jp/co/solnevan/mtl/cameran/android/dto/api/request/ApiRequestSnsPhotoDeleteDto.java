/*
 * Carries the post to delete; ApiManageSns.requestDeletePhoto passes it to
 * CameranApiClient.deletePhoto, which returns a plain ApiResponseDto.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the photo delete API.
 */
public class ApiRequestSnsPhotoDeleteDto extends ApiRequestDto {

    public String postIdentifier;

    public ApiRequestSnsPhotoDeleteDto() {
    }
}
