/*
 * Carries the popular-posts response as one list of timeline posts, written to and read from a
 * Parcel as a typed list whose elements are rebuilt through the post class's CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Popular posts API Response Dto
 * 
 */
public class ApiResponseSnsPopularPostsDto extends ApiResponseDto {

	public List<ApiResponseSnsTimelinesPostsDto> popularPosts;

    public ApiResponseSnsPopularPostsDto() {
        super();
    }

    public ApiResponseSnsPopularPostsDto(Parcel source) {
        super();
        popularPosts = source.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(popularPosts);
    }
}
