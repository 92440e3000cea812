/*
 * Parcelable.Creator that rebuilds FilterSortDto through its Parcel constructor and allocates
 * FilterSortDto arrays of the requested size.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterSortDtoCreator implements Parcelable.Creator<FilterSortDto> {
    @Override
    public FilterSortDto createFromParcel(Parcel in) {
        return new FilterSortDto(in);
    }

    @Override
    public FilterSortDto[] newArray(int size) {
        return new FilterSortDto[size];
    }
}
