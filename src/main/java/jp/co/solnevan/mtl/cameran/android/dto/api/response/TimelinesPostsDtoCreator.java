/*
 * Parcelable creator for ApiResponseSnsTimelinesPostsDto. createFromParcel rebuilds an instance
 * through the DTO's Parcel constructor, and newArray allocates a null-filled array of the given
 * size.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class TimelinesPostsDtoCreator implements Parcelable.Creator<ApiResponseSnsTimelinesPostsDto>{

	@Override
	public ApiResponseSnsTimelinesPostsDto createFromParcel(Parcel source) {
		return new ApiResponseSnsTimelinesPostsDto(source);
	}

	@Override
	public ApiResponseSnsTimelinesPostsDto[] newArray(int size) {
		return new ApiResponseSnsTimelinesPostsDto[size];
	}
}
