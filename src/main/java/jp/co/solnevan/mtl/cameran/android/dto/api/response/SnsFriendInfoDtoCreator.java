/*
 * Creator that Android calls to rebuild ApiResponseSnsFriendInfoDto from a Parcel through the
 * DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsFriendInfoDtoCreator implements Parcelable.Creator<ApiResponseSnsFriendInfoDto> {

    @Override
    public ApiResponseSnsFriendInfoDto createFromParcel(Parcel in) {
        return new ApiResponseSnsFriendInfoDto(in);
    }

    @Override
    public ApiResponseSnsFriendInfoDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseSnsFriendInfoDto[size];
    }

}
