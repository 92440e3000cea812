package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ポイント付与API レスポンスデータ
 * 
 */
public class ApiResponseGrantPointDto extends ApiResponseDto {

    // 付与ステータス
    public int purchaseStatus;

    // 前回ポイント
    public long previousPoint;

    // ポイント
    public long point;

    // 付与ポイント数
    public long grantedPoint;

    // 有効期限日
    public long expireDate;

}
