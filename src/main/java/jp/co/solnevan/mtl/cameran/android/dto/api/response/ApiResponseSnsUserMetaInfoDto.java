/*
 * Holds three string fields of per-user meta information from an API response, with no parcel
 * code.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * User meta info API Response Dto
 * 
 */
public class ApiResponseSnsUserMetaInfoDto extends ApiResponseDto {
    public String firstFollow;
    public String firstFollower;
    public String follower3;
}
