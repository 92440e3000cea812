/*
 * Parcelable creator for ApiResponseSnsPostFindFriendsFriendsDto. createFromParcel hands the
 * parcel to the DTO's Parcel constructor, which reads the fields, and newArray allocates an array
 * whose entries are all null.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class FindFriendsFriendsDtoCreator implements Parcelable.Creator<ApiResponseSnsPostFindFriendsFriendsDto>{

	@Override
	public ApiResponseSnsPostFindFriendsFriendsDto createFromParcel(Parcel source) {
		return new ApiResponseSnsPostFindFriendsFriendsDto(source);
	}

	@Override
	public ApiResponseSnsPostFindFriendsFriendsDto[] newArray(int size) {
		return new ApiResponseSnsPostFindFriendsFriendsDto[size];
	}
}
