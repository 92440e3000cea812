/*
 * Creator that Android calls to rebuild ApiResponseSharePhotoDto from a Parcel through that DTO's
 * Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SharePhotoDtoCreator implements Parcelable.Creator<ApiResponseSharePhotoDto> {

    @Override
    public ApiResponseSharePhotoDto createFromParcel(Parcel in) {
        return new ApiResponseSharePhotoDto(in);
    }

    @Override
    public ApiResponseSharePhotoDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseSharePhotoDto[size];
    }

}
