/*
 * Wraps a friend-suggestion response as a list of suggested users, sent through a Parcel as one
 * typed list that is rebuilt element by element through the suggested-user CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Friend suggestion API Response Dto
 * 
 */
public class ApiResponseSnsSuggestionDto extends ApiResponseDto {
	public List<ApiResponseSnsSuggestionPostsDto> friendsSuggestionList;
		
    public ApiResponseSnsSuggestionDto() {
        super();
    }

    public ApiResponseSnsSuggestionDto(Parcel source) {
    	friendsSuggestionList = source.createTypedArrayList(ApiResponseSnsSuggestionPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeTypedList(friendsSuggestionList);
    }
}
