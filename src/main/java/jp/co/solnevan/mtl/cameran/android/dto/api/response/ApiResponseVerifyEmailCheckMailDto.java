/*
 * Holds the single result string of an email-verification check, and copies just that string
 * through a Parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Verify email check API Response Dto
 * 
 */
public class ApiResponseVerifyEmailCheckMailDto extends ApiResponseDto {
    public String result;

    public ApiResponseVerifyEmailCheckMailDto() {
        super();
    }

    public ApiResponseVerifyEmailCheckMailDto(Parcel source) {
        super();
        result = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }
}
