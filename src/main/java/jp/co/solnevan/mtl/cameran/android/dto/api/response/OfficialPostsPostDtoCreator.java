/*
 * Parcelable creator for ApiResponseSnsOfficialPostsPostDto. createFromParcel delegates field
 * reading to the DTO's Parcel constructor, and newArray returns an array of the requested size
 * holding nulls.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class OfficialPostsPostDtoCreator implements Parcelable.Creator<ApiResponseSnsOfficialPostsPostDto>{

	@Override
	public ApiResponseSnsOfficialPostsPostDto createFromParcel(Parcel source) {
		return new ApiResponseSnsOfficialPostsPostDto(source);
	}

	@Override
	public ApiResponseSnsOfficialPostsPostDto[] newArray(int size) {
		return new ApiResponseSnsOfficialPostsPostDto[size];
	}
}
