/*
 * Represents one suggested user, with display data, a follow flag and a mutual-friend count. It
 * copies these through a Parcel in a fixed order: identifier, displayName, follow, iconFile, then
 * mutualFriendsCount. CREATOR lets list wrappers rebuild entries.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Friend suggestion API Response Dto : one suggested user
 * 
 */
public class ApiResponseSnsSuggestionPostsDto extends ApiResponseDto {

	public String identifier;
	public String displayName;
	public boolean follow;
	public String iconFile;
	public int mutualFriendsCount;

    public ApiResponseSnsSuggestionPostsDto(Parcel source) {
        identifier = source.readString();
        displayName = source.readString();
        // The follow flag is carried as text: writeToParcel stores "true" or "false", and
        // Boolean.parseBoolean turns it back. A null or any other string, such as "yes", reads as
        // false.
        follow = Boolean.parseBoolean(source.readString());
        iconFile = source.readString();
        mutualFriendsCount = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(identifier);
    	dest.writeString(displayName);
    	dest.writeString(Boolean.toString(follow));
    	dest.writeString(iconFile);
    	dest.writeInt(mutualFriendsCount);
    }

    public static final Parcelable.Creator<ApiResponseSnsSuggestionPostsDto> CREATOR = new Parcelable.Creator<ApiResponseSnsSuggestionPostsDto>() {
        @Override
        public ApiResponseSnsSuggestionPostsDto createFromParcel(Parcel source) {
            return new ApiResponseSnsSuggestionPostsDto(source);
        }

        @Override
        public ApiResponseSnsSuggestionPostsDto[] newArray(int size) {
            return new ApiResponseSnsSuggestionPostsDto[size];
        }
    };
}
