/*
 * Parcelable creator for ApiResponseSnsSuggestionPostsDto. createFromParcel delegates to the DTO's
 * Parcel constructor for field reading, and newArray returns an array of nulls of the given size.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SuggestionPostsDtoCreator implements Parcelable.Creator<ApiResponseSnsSuggestionPostsDto>{

	@Override
	public ApiResponseSnsSuggestionPostsDto createFromParcel(Parcel source) {
		return new ApiResponseSnsSuggestionPostsDto(source);
	}

	@Override
	public ApiResponseSnsSuggestionPostsDto[] newArray(int size) {
		return new ApiResponseSnsSuggestionPostsDto[size];
	}
}
