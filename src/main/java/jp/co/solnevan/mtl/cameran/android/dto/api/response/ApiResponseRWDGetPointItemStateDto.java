package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * rwd.getPointItemState APIの返り値Dto
 */
public class ApiResponseRWDGetPointItemStateDto extends ApiResponseDto {
    /* response */

    /** フィルター識別番号が送られた場合は一つのフィルターIDの項目のみ */
    public ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto pointItem;
    /** 有効期限 */
    public long pointExpireLimit;
    /** ポイント数 */
    public long point;
}
