/*
 * Response holding the queried hashtag and the list of timeline post DTOs returned for it.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ハッシュタグによる最新写真取得のレスポンスデータ.
 * 
 */
public class ApiResponseGetPhotosByHashtagDto extends ApiResponseDto {
    public String hashtag;

    public List<ApiResponseSnsTimelinesPostsDto> photos;
}
