/*
 * Creator that Android calls to rebuild ApiResponseNoticeDto from a Parcel, delegating to the
 * DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class NoticeDtoCreator implements Parcelable.Creator<ApiResponseNoticeDto> {

    @Override
    public ApiResponseNoticeDto createFromParcel(Parcel in) {
        return new ApiResponseNoticeDto(in);
    }

    @Override
    public ApiResponseNoticeDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseNoticeDto[size];
    }

}
