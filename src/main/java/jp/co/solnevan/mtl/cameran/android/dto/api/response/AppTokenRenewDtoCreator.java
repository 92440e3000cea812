/*
 * Lets Android rebuild ApiResponseAppTokenRenewDto objects from a Parcel by passing the Parcel
 * straight to that DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class AppTokenRenewDtoCreator implements Parcelable.Creator<ApiResponseAppTokenRenewDto> {

    @Override
    public ApiResponseAppTokenRenewDto createFromParcel(Parcel in) {
        return new ApiResponseAppTokenRenewDto(in);
    }

    @Override
    public ApiResponseAppTokenRenewDto[] newArray(int size) {
        // Returns an array whose slots all start as null.
        return new ApiResponseAppTokenRenewDto[size];
    }
}
