/*
 * Orders filter DTOs by ascending identifier, casting the raw Comparator arguments to that DTO
 * type.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.Comparator;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;

/**
 * 識別子Comparator
 *
 */
class FilterIdentifierComparator implements Comparator {
	final FilterManager manager;
	
	FilterIdentifierComparator(FilterManager manager) {
		super();
		this.manager = manager;
	}
	
    public int compareByIdentifier(ApiResponseFilterFilterDto item1, ApiResponseFilterFilterDto item2) {
    	// Compares rather than subtracts, so the result is always -1, 0 or 1; identifiers 5 and 2
    	// give 1, so 2 sorts first.
    	return item1.identifier > item2.identifier ? 1 : (item1.identifier == item2.identifier ? 0 : -1);
    }

	@Override
	public int compare(Object o1, Object o2) {
        // A non-DTO argument throws ClassCastException, and a null element fails when its
        // identifier is read.
        return compareByIdentifier((ApiResponseFilterFilterDto)o1, (ApiResponseFilterFilterDto)o2);
    }
}
