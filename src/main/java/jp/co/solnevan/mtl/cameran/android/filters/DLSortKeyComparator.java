/*
 * Orders download-filter DTOs by ascending sortKey, casting the raw Comparator arguments to that
 * DTO type.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;

/**
 * ソートキー昇順Comparator
 *
 */
class DLSortKeyComparator implements Comparator {
	final FilterManager manager;
	
	DLSortKeyComparator(FilterManager manager) {
		super();
		this.manager = manager;
	}
	
    public int compareBySortKey(ApiResponseFilterDLFilterDto item1, ApiResponseFilterDLFilterDto item2) {
    	// Compares rather than subtracts, so the result is always -1, 0 or 1; keys 3 and 7 give
    	// -1, and equal keys give 0.
    	return item1.sortKey > item2.sortKey ? 1 : (item1.sortKey == item2.sortKey ? 0 : -1);
    }

	@Override
	public int compare(Object o1, Object o2) {
        // A non-DTO argument throws ClassCastException, and a null element fails when its sortKey
        // is read.
        return compareBySortKey((ApiResponseFilterDLFilterDto)o1, (ApiResponseFilterDLFilterDto)o2);
    }
}
