/*
 * Creator that Android calls to rebuild ApiResponseFilterDLResolutionDto from a Parcel, delegating
 * all field reading to that DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterDLResolutionDtoCreator implements Parcelable.Creator<ApiResponseFilterDLResolutionDto> {

    @Override
    public ApiResponseFilterDLResolutionDto createFromParcel(Parcel in) {
        return new ApiResponseFilterDLResolutionDto(in);
    }

    @Override
    public ApiResponseFilterDLResolutionDto[] newArray(int size) {
        // Returns a typed array with every slot null.
        return new ApiResponseFilterDLResolutionDto[size];
    }

}
