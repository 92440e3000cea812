/*
 * Holds the new-trends response as a list of timeline posts, written to a Parcel as a typed list
 * and rebuilt through the post class's CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * New trends API Response Dto
 * 
 */
public class ApiResponseSnsTrendsNewDto extends ApiResponseDto {

	public List<ApiResponseSnsTimelinesPostsDto> newPosts;

    public ApiResponseSnsTrendsNewDto() {
        super();
    }

    public ApiResponseSnsTrendsNewDto(Parcel source) {
        super();
        newPosts = source.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(newPosts);
    }
}
