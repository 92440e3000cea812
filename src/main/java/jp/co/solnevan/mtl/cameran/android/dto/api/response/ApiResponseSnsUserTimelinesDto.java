/*
 * Carries one user's feed as a list of timeline posts, written to a Parcel as a typed list and
 * read back through the post class's CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * User timeline API Response Dto
 * 
 */
public class ApiResponseSnsUserTimelinesDto extends ApiResponseDto {

	public List<ApiResponseSnsTimelinesPostsDto> userFeed;

    public ApiResponseSnsUserTimelinesDto() {
        super();
    }

    public ApiResponseSnsUserTimelinesDto(Parcel source) {
        super();
        userFeed = source.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(userFeed);
    }
}
