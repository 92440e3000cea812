package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RWD.purchase APIの返り値Dto
 */
public class ApiResponseRWDPurchaseDto extends ApiResponseDto {
    /* response */

    /** ダウンロードコンテンツURL */
    public String contentsUrl;
    /** フィルタ識別番号 */
    public int filterIncentiveIdentifier;
    /** 購入ステータス（0：失敗 1：正常） */
    public int purchaseStatus;
    /** 消費ポイント数 */
    public long consumedPoint;
    /** 有効期限 */
    public long expireDate;
    /** ポイント数 */
    public long point;
    /** 以前のポイント数 */
    public long previousPoint;
}
