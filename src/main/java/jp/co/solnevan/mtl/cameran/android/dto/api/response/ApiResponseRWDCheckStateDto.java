package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * 選択アイテム状態確認API レスポンスDTO
 * 
 */
public class ApiResponseRWDCheckStateDto extends ApiResponseDto {

    /** 所持ポイント */
    public long point;

    /** 必要ポイント */
    public long requiredPoint;

    /** 商品購入ステータス */
    public int purchaseStatus;

    /** コンテンツURL */
    public String contentsUrl;

    /** 商品種別 1: アプリ 2: アンケート 3: メールアドレス登録 */
    public int productType;

    /** 商品申込済みステータス 0: 未申込 1: 申込済み */
    public int subscribeStatus;

    /** 申込者数 */
    public long subscribeCount;

    /** 有効期限 ミリ秒*/
    public long expireDate;
}
