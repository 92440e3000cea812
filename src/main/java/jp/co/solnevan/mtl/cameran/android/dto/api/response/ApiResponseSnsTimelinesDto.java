package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Timelines API Response Dto
 * 
 */
public class ApiResponseSnsTimelinesDto extends ApiResponseDto {
    public List<ApiResponseSnsTimelinesPostsDto> posts;

    public ApiResponseSnsTimelinesDto() {
        super();
    }

    public ApiResponseSnsTimelinesDto(Parcel source) {
        super();
        // The posts list is the only parcelled state. A null list is restored as null by
        // createTypedArrayList.
        posts = source.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(posts);
    }
}
