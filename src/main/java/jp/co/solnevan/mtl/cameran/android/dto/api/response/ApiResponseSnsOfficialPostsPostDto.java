/*
 * Groups one account with a list of its timeline posts, and supports Parcel round-trips through
 * its CREATOR. The user is written with writeParcelable and the posts with writeTypedList, and the
 * constructor reads them back in that same order. The official-posts response uses CREATOR to
 * rebuild whole lists of these groups.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Official posts API Response Dto : posts of one user
 * 
 */
public class ApiResponseSnsOfficialPostsPostDto extends ApiResponseDto {

    public ApiResponseSnsAccountsAccountDto user;
    public List<ApiResponseSnsTimelinesPostsDto> posts;

    public ApiResponseSnsOfficialPostsPostDto(Parcel source) {
        super();
        // Reading with the account class's class loader lets the parcel resolve the concrete
        // Parcelable type that writeParcelable recorded.
        user = source.readParcelable(ApiResponseSnsAccountsAccountDto.class.getClassLoader());
        posts = source.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeTypedList(posts);
    }

    public static final Parcelable.Creator<ApiResponseSnsOfficialPostsPostDto> CREATOR = new Parcelable.Creator<ApiResponseSnsOfficialPostsPostDto>() {
        @Override
        public ApiResponseSnsOfficialPostsPostDto createFromParcel(Parcel source) {
            return new ApiResponseSnsOfficialPostsPostDto(source);
        }

        @Override
        public ApiResponseSnsOfficialPostsPostDto[] newArray(int size) {
            return new ApiResponseSnsOfficialPostsPostDto[size];
        }
    };
}
