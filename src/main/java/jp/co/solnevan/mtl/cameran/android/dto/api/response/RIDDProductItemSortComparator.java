/*
 * Sorts RIDD product items by ascending sortNo through a raw Comparator that casts each argument
 * to ApiResponseRIDDProductItemDto.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.Comparator;

/**
 * RIDD商品一覧のソートコンパレータ
 */
class RIDDProductItemSortComparator implements Comparator {

    final ApiResponseRIDDProductItemListDto productList;

    RIDDProductItemSortComparator(ApiResponseRIDDProductItemListDto productList) {
        this.productList = productList;
    }

    /**
     * Returns 1, 0 or -1. With d1.sortNo 5 and d2.sortNo 3 it returns 1, so the lower number sorts
     * first.
     */
    public int compareBySortNo(ApiResponseRIDDProductItemDto d1, ApiResponseRIDDProductItemDto d2) {
        // 昇順
        if (d1.sortNo > d2.sortNo) {
            return 1;
        } else if (d1.sortNo == d2.sortNo) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Elements of any other type make this cast throw ClassCastException.
        return compareBySortNo((ApiResponseRIDDProductItemDto) o1, (ApiResponseRIDDProductItemDto) o2);
    }
}
