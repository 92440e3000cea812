/*
 * Creator that Android uses to unparcel ApiResponseFilterDLFilterDto; it only delegates to the
 * DTO's Parcel constructor, which owns the read order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterDLFilterDtoCreator implements Parcelable.Creator<ApiResponseFilterDLFilterDto> {

    @Override
    public ApiResponseFilterDLFilterDto createFromParcel(Parcel in) {
        return new ApiResponseFilterDLFilterDto(in);
    }

    @Override
    public ApiResponseFilterDLFilterDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseFilterDLFilterDto[size];
    }

}
