/*
 * Creator that Android calls to rebuild ApiResponseLoginDto from a Parcel through that DTO's
 * Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginDtoCreator implements Parcelable.Creator<ApiResponseLoginDto> {

    @Override
    public ApiResponseLoginDto createFromParcel(Parcel in) {
        return new ApiResponseLoginDto(in);
    }

    @Override
    public ApiResponseLoginDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseLoginDto[size];
    }
}
