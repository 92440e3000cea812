/*
 * Creator that Android calls to rebuild ApiResponseShareSnsPhotoDto from a Parcel through that
 * DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareSnsPhotoDtoCreator implements Parcelable.Creator<ApiResponseShareSnsPhotoDto> {

    @Override
    public ApiResponseShareSnsPhotoDto createFromParcel(Parcel in) {
        return new ApiResponseShareSnsPhotoDto(in);
    }

    @Override
    public ApiResponseShareSnsPhotoDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseShareSnsPhotoDto[size];
    }

}
