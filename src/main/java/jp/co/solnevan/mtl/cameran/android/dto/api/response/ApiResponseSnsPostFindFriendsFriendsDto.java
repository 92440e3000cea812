/*
 * Describes one find-friends entry as a set of string fields and copies them to and from a Parcel.
 * writeToParcel writes eleven strings, from identifier to twitterId, and the Parcel constructor
 * reads them back in exactly that order. Any added field must therefore go at the same position on
 * both sides. CREATOR lets list containers rebuild entries from a parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Find friends API Response Dto : one friend entry
 * 
 */
public class ApiResponseSnsPostFindFriendsFriendsDto extends ApiResponseDto {
	
	/**
	 * These three fields are left out of writeToParcel, so an entry rebuilt from a parcel starts
	 * with invite as the string "false" and both contact fields null, whatever the original held.
	 */
	public String invite = "false";
	public String contactPhoneNumber = null;
	public String contactMailAddress = null;

    public String identifier;
    public String cameranId;
    public String displayName;
	/**
	 * follow and cameranUser are kept as strings, not booleans, and travel through the parcel
	 * unchanged as text.
	 */
	public String follow;
	public String cameranUser;
	public String selfIntroduction;
	public String iconFile;
	public String phoneNumber;
	public String facebookId;
	public String screenName;
	public String twitterId;

    public ApiResponseSnsPostFindFriendsFriendsDto() {
        super();
    }

    public ApiResponseSnsPostFindFriendsFriendsDto(Parcel source) {
        super();
        identifier = source.readString();
        cameranId = source.readString();
        displayName = source.readString();
        follow = source.readString();
        cameranUser = source.readString();
        selfIntroduction = source.readString();
        iconFile = source.readString();
        phoneNumber = source.readString();
        facebookId = source.readString();
        screenName = source.readString();
        twitterId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(cameranId);
        dest.writeString(displayName);
        dest.writeString(follow);
        dest.writeString(cameranUser);
        dest.writeString(selfIntroduction);
        dest.writeString(iconFile);
        dest.writeString(phoneNumber);
        dest.writeString(facebookId);
        dest.writeString(screenName);
        dest.writeString(twitterId);
    }

    public static final Parcelable.Creator<ApiResponseSnsPostFindFriendsFriendsDto> CREATOR = new Parcelable.Creator<ApiResponseSnsPostFindFriendsFriendsDto>() {
        @Override
        public ApiResponseSnsPostFindFriendsFriendsDto createFromParcel(Parcel source) {
            return new ApiResponseSnsPostFindFriendsFriendsDto(source);
        }

        @Override
        public ApiResponseSnsPostFindFriendsFriendsDto[] newArray(int size) {
            return new ApiResponseSnsPostFindFriendsFriendsDto[size];
        }
    };
}
