/*
 * Creator that Android calls to rebuild ApiResponseSnsAuthSmsSendDto from a Parcel by delegating
 * to the DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsAuthSmsSendDtoCreator implements Parcelable.Creator<ApiResponseSnsAuthSmsSendDto> {

    @Override
    public ApiResponseSnsAuthSmsSendDto createFromParcel(Parcel in) {
        return new ApiResponseSnsAuthSmsSendDto(in);
    }

    @Override
    public ApiResponseSnsAuthSmsSendDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseSnsAuthSmsSendDto[size];
    }

}
