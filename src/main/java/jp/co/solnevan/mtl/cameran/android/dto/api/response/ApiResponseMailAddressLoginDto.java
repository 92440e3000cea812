/*
 * Response from mail address registration carrying user identifiers, several tokens, profile
 * fields, linked Facebook and Twitter account data and the email. It is parceled by writing the
 * base DTO fields followed by sixteen strings, and the Parcel constructor reads them back in the
 * same sequence.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * メールアドレス新規本登録API レスポンスDTO
 */
public class ApiResponseMailAddressLoginDto extends ApiResponseDto {

    public static final String PARAM_KEY = ApiResponseMailAddressLoginDto.class.getCanonicalName();

    public String idsToken;

    public String userId;

    public String emergencyToken;

    public String token;

    public String identifier;

    public String description;

    public String iconFile;

    public String facebookId;

    public String facebookToken;

    public String facebookName;

    public String twitterId;

    public String twitterToken;

    public String twitterTokenSecret;

    public String twitterName;

    public String twitterScreenName;

    public String email;

    public ApiResponseMailAddressLoginDto() {
    }

    /**
     * Read order must match writeToParcel exactly, because Parcel stores values by position:
     * swapping two readString calls would silently put, for example, the Twitter token into the
     * Twitter id field.
     */
    public ApiResponseMailAddressLoginDto(Parcel in) {
        super(in);
        idsToken = in.readString();
        userId = in.readString();
        emergencyToken = in.readString();
        token = in.readString();
        identifier = in.readString();
        description = in.readString();
        iconFile = in.readString();
        facebookId = in.readString();
        facebookToken = in.readString();
        facebookName = in.readString();
        twitterId = in.readString();
        twitterToken = in.readString();
        twitterTokenSecret = in.readString();
        twitterName = in.readString();
        twitterScreenName = in.readString();
        email = in.readString();
    }

    /**
     * Base fields go first because the Parcel constructor calls super(in) before reading these
     * strings; a null field is written as a null string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idsToken);
        dest.writeString(userId);
        dest.writeString(emergencyToken);
        dest.writeString(token);
        dest.writeString(identifier);
        dest.writeString(description);
        dest.writeString(iconFile);
        dest.writeString(facebookId);
        dest.writeString(facebookToken);
        dest.writeString(facebookName);
        dest.writeString(twitterId);
        dest.writeString(twitterToken);
        dest.writeString(twitterTokenSecret);
        dest.writeString(twitterName);
        dest.writeString(twitterScreenName);
        dest.writeString(email);
    }
}
