/*
 * Holds the tokens and user identifiers returned by sign-up, and copies them through a Parcel
 * along with the base response state. On both sides it passes the parcel to the superclass first,
 * so the base class's data precedes the five strings. Reading must follow the same sequence, token
 * through emergencyToken, or every field shifts by one. CREATOR rebuilds instances from a parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * SNS signup API Response Dto
 * 
 */
public class ApiResponseSnsSignupDto extends ApiResponseDto {
    public String token;
    public String identifier;
    public String idsToken;
    public String userId;
    public String emergencyToken;

    public ApiResponseSnsSignupDto() {
        super();
    }

    public ApiResponseSnsSignupDto(Parcel source) {
        super(source);
        token = source.readString();
        identifier = source.readString();
        idsToken = source.readString();
        userId = source.readString();
        emergencyToken = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
        dest.writeString(identifier);
        dest.writeString(idsToken);
        dest.writeString(userId);
        dest.writeString(emergencyToken);
    }

    public static final Parcelable.Creator<ApiResponseSnsSignupDto> CREATOR = new Parcelable.Creator<ApiResponseSnsSignupDto>() {
        @Override
        public ApiResponseSnsSignupDto createFromParcel(Parcel source) {
            return new ApiResponseSnsSignupDto(source);
        }

        @Override
        public ApiResponseSnsSignupDto[] newArray(int size) {
            return new ApiResponseSnsSignupDto[size];
        }
    };
}
