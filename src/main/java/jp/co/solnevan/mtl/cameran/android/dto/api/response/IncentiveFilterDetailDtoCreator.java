/*
 * Creator that Android calls to rebuild ApiResponseIncentiveFilterDetailDto from a Parcel; it adds
 * nothing of its own and delegates to the DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class IncentiveFilterDetailDtoCreator implements Parcelable.Creator<ApiResponseIncentiveFilterDetailDto> {

    @Override
    public ApiResponseIncentiveFilterDetailDto createFromParcel(Parcel in) {
        return new ApiResponseIncentiveFilterDetailDto(in);
    }

    @Override
    public ApiResponseIncentiveFilterDetailDto[] newArray(int size) {
        // Returns a typed array with every slot null.
        return new ApiResponseIncentiveFilterDetailDto[size];
    }

}
