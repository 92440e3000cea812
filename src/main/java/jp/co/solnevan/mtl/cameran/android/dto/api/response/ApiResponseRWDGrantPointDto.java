package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * rwd.grantPoint APIの返り値Dto
 */
public class ApiResponseRWDGrantPointDto extends ApiResponseDto {
    /* response */

    /** 付与ポイント数 */
    public long grantedPoint;
    /** 有効期限 */
    public long expireDate;
    /** ポイント数 */
    public long point;

    /** 以前のポイント数 */
    public long previousPoint;
}
