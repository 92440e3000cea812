/*
 * Unparcels ApiResponseFilterAlertInfoDto for Android by handing the Parcel to the DTO's own
 * constructor, so the field order is defined by the DTO itself.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterAlertInfoDtoCreator implements Parcelable.Creator<ApiResponseFilterAlertInfoDto> {

    @Override
    public ApiResponseFilterAlertInfoDto createFromParcel(Parcel in) {
        return new ApiResponseFilterAlertInfoDto(in);
    }

    @Override
    public ApiResponseFilterAlertInfoDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseFilterAlertInfoDto[size];
    }

}
