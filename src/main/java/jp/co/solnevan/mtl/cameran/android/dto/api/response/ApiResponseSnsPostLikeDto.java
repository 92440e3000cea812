/*
 * Holds a like response. Only the like state travels through the parcel, so postId and commentId
 * come back null after a round-trip.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Like API Response Dto
 * 
 */
public class ApiResponseSnsPostLikeDto extends ApiResponseDto {

	public String postId;
	public String commentId;

	public ApiResponseSnsLikeStateDto likes;

    public ApiResponseSnsPostLikeDto() {
        super();
    }

    public ApiResponseSnsPostLikeDto(Parcel source) {
        super();
        // The like-state class's class loader lets readParcelable rebuild the type that
        // writeParcelable recorded.
        likes = source.readParcelable(ApiResponseSnsLikeStateDto.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(likes, flags);
    }
}
