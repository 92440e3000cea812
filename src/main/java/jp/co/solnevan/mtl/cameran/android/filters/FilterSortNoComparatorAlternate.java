/*
 * Orders filter DTOs by ascending sortNo, casting the raw Comparator arguments to that DTO type,
 * with the same result as FilterSortNoComparator.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;

/**
 * ソート番号Comparator
 *
 */
class FilterSortNoComparatorAlternate implements Comparator {
	final FilterManager manager;
	
	FilterSortNoComparatorAlternate(FilterManager manager) {
		super();
		this.manager = manager;
	}

    public int compareBySortNoAlternate(ApiResponseFilterFilterDto item1, ApiResponseFilterFilterDto item2) {
    	// Compares rather than subtracts, so the result is always -1, 0 or 1; sortNo 4 and 9 give
    	// -1 and equal values give 0.
    	return item1.sortNo > item2.sortNo ? 1 : (item1.sortNo == item2.sortNo ? 0 : -1);
    }

	@Override
	public int compare(Object o1, Object o2) {
        // A non-DTO argument throws ClassCastException, and a null element fails when its sortNo
        // is read.
        return compareBySortNoAlternate((ApiResponseFilterFilterDto)o1, (ApiResponseFilterFilterDto)o2);
    }
}
