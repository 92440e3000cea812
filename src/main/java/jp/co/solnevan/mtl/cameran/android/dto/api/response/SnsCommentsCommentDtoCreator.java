/*
 * Creator that Android calls to rebuild ApiResponseSnsCommentsCommentDto from a Parcel by
 * delegating to that DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsCommentsCommentDtoCreator implements Parcelable.Creator<ApiResponseSnsCommentsCommentDto> {

    @Override
    public ApiResponseSnsCommentsCommentDto createFromParcel(Parcel in) {
        return new ApiResponseSnsCommentsCommentDto(in);
    }

    @Override
    public ApiResponseSnsCommentsCommentDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseSnsCommentsCommentDto[size];
    }

}
