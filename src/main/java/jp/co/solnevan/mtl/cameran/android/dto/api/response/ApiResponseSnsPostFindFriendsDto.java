/*
 * Wraps the find-friends response as a list of friend entries, parcelled as a single typed list.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Find friends API Response Dto
 * 
 */
public class ApiResponseSnsPostFindFriendsDto extends ApiResponseDto {
	public List<ApiResponseSnsPostFindFriendsFriendsDto> friends;

    public ApiResponseSnsPostFindFriendsDto() {
        super();
    }

    public ApiResponseSnsPostFindFriendsDto(Parcel source) {
    	// Elements are rebuilt by the friend entry's CREATOR, matching the writeTypedList call in
    	// writeToParcel.
    	friends = source.createTypedArrayList(ApiResponseSnsPostFindFriendsFriendsDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeTypedList(friends);
    }
}
