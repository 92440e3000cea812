/*
 * Creator that Android calls to rebuild ApiResponseRIDDUserStatusDto from a Parcel by delegating
 * to the DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class RIDDUserStatusDtoCreator implements Parcelable.Creator<ApiResponseRIDDUserStatusDto> {

    @Override
    public ApiResponseRIDDUserStatusDto createFromParcel(Parcel source) {
        return new ApiResponseRIDDUserStatusDto(source);
    }

    @Override
    public ApiResponseRIDDUserStatusDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseRIDDUserStatusDto[size];
    }

}
