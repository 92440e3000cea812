/*
 * Creator that Android calls to rebuild ApiResponseSnsFollowCandidateUserItemDto from a Parcel;
 * the DTO's Parcel constructor does all the reading.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsFollowCandidateUserItemDtoCreator implements Parcelable.Creator<ApiResponseSnsFollowCandidateUserItemDto> {

    @Override
    public ApiResponseSnsFollowCandidateUserItemDto createFromParcel(Parcel in) {
        return new ApiResponseSnsFollowCandidateUserItemDto(in);
    }

    @Override
    public ApiResponseSnsFollowCandidateUserItemDto[] newArray(int size) {
        // Returns a typed array with every slot null.
        return new ApiResponseSnsFollowCandidateUserItemDto[size];
    }

}
