/*
 * Product list response with the point balance, its expiry and a paging flag;
 * getSortedProductItems orders the items.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.Collections;
import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDD商品リストDTO
 * 
 */
public class ApiResponseRIDDProductItemListDto extends ApiResponseDto {

    /**
     * 所持ポイント
     */
    public long point;

    /**
     * 累積ポイント有効期限
     */
    public long pointExpireLimit;

    /**
     * 商品リスト
     */
    public List<ApiResponseRIDDProductItemDto> productItems;

    /**
     * もっと読む
     */
    public boolean hasNext;

    /**
     * 商品リストをソートして取得する。
     */
    public List<ApiResponseRIDDProductItemDto> getSortedProductItems() {
        // Sorts the stored list in place with a comparator built from this response, then returns
        // that same list, so productItems stays reordered afterwards.
        Collections.sort(productItems, new RIDDProductItemSortComparator(this));
        return productItems;
    }
}
