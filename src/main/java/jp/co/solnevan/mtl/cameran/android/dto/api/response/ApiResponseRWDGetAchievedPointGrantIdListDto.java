/*
 * Response listing the point grant IDs for which the user has already obtained points.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ポイント取得済みIDリスト取得API レスポンスデータ
 * 
 */
public class ApiResponseRWDGetAchievedPointGrantIdListDto extends ApiResponseDto {

    public List<String> pointGrantIds;

}
