/*
 * Parcelable login response that adds a token to the base DTO fields; PARAM_KEY holds the class's
 * canonical name.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseLoginDto extends ApiResponseDto implements Parcelable {

    public static final String PARAM_KEY = ApiResponseLoginDto.class.getCanonicalName();

    public String token;

    public ApiResponseLoginDto() {
    }

    /**
     * Reads the base fields, then the token, matching the order writeToParcel writes them.
     */
    public ApiResponseLoginDto(Parcel in) {
        super(in);
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ApiResponseLoginDto> CREATOR = new Parcelable.Creator<ApiResponseLoginDto>() {
        public ApiResponseLoginDto createFromParcel(Parcel in) {
            return new ApiResponseLoginDto(in);
        }

        public ApiResponseLoginDto[] newArray(int size) {
            return new ApiResponseLoginDto[size];
        }
    };
}
