/*
 * Groups a like-count DTO and a user meta-info DTO from one response, with no parceling of its
 * own.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseSnsLogDataDto extends ApiResponseDto {

    /** カウントライクスDTO */
    public ApiResponseSnsUserCountLikesDto countLikes;

    /** ユーザーメタ情報DTO */
    public ApiResponseSnsUserMetaInfoDto metaInfo;
}
