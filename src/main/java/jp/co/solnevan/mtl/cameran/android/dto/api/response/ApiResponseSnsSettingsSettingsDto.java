/*
 * Stores a user's SNS settings as five integer type codes plus an ID string and a password string,
 * and copies them through a Parcel. The Parcel constructor reads the five ints and then the two
 * strings in the order writeToParcel writes them. Because every int field is read with readInt,
 * misordering would silently swap values between settings instead of failing.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * SNS settings API Response Dto
 * 
 */
public class ApiResponseSnsSettingsSettingsDto extends ApiResponseDto {

    public int pushFollowType;
    public int pushLikeType;
    public int pushFriendType;
    public int pushCommentType;
    public int openCameranIdType;
    public String cameranId;
    public String cameranPassword;

    public ApiResponseSnsSettingsSettingsDto() {
        super();
    }

    public ApiResponseSnsSettingsSettingsDto(Parcel source) {
        super();
        pushFollowType = source.readInt();
        pushLikeType = source.readInt();
        pushFriendType = source.readInt();
        pushCommentType = source.readInt();
        openCameranIdType = source.readInt();
        cameranId = source.readString();
        cameranPassword = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pushFollowType);
        dest.writeInt(pushLikeType);
        dest.writeInt(pushFriendType);
        dest.writeInt(pushCommentType);
        dest.writeInt(openCameranIdType);
        dest.writeString(cameranId);
        dest.writeString(cameranPassword);
    }
}
