/*
 * Holds the official-posts response as three lists of per-user post groups: ranking, grid and
 * special. It moves these lists through an Android Parcel. The Parcel constructor must read the
 * lists in the same order that writeToParcel writes them: grid, then special, then ranking.
 * Swapping the order on either side would load one list's contents into another field.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Official posts API Response Dto
 * 
 */
public class ApiResponseSnsOfficialPostsDto extends ApiResponseDto {

	/**
	 * Each list element pairs one user with that user's posts.
	 */
	public List<ApiResponseSnsOfficialPostsPostDto> rankingCelebrityDto;
	public List<ApiResponseSnsOfficialPostsPostDto> gridCelebrityDto;
	public List<ApiResponseSnsOfficialPostsPostDto> specialCelebrityDto;

    public ApiResponseSnsOfficialPostsDto() {
        super();
    }

    public ApiResponseSnsOfficialPostsDto(Parcel source) {
        super();
        gridCelebrityDto = source.createTypedArrayList(ApiResponseSnsOfficialPostsPostDto.CREATOR);
        specialCelebrityDto = source.createTypedArrayList(ApiResponseSnsOfficialPostsPostDto.CREATOR);
        rankingCelebrityDto = source.createTypedArrayList(ApiResponseSnsOfficialPostsPostDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(gridCelebrityDto);
        dest.writeTypedList(specialCelebrityDto);
        dest.writeTypedList(rankingCelebrityDto);
    }
}
