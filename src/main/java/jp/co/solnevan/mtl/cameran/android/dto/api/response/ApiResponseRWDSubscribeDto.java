package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * rwd.subscribe APIのレスポンスDto
 */
public class ApiResponseRWDSubscribeDto extends ApiResponseDto {
    /* response */

    /** 加入ステータス（0：失敗 1：正常） */
    public int subscribeStatus;
    /** 消費ポイント数 */
    public long consumedPoint;
    /** 有効期限 */
    public long expireDate;
    /** 累計加入月数 */
    public long subscribeCount;
    /** ポイント数 */
    public long point;
    /** 以前のポイント数 */
    public long previousPoint;
}
