/*
 * Backs ApiRequestSnsSignupDto.CREATOR. createFromParcel forwards to readDto, which runs the DTO's
 * Parcel constructor (base data first, then iconFile, uuid and the remaining strings), and
 * newArray forwards to newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestSnsSignup.
 *
 */
final class ApiRequestSnsSignupDtoCreator
							implements Parcelable.Creator<ApiRequestSnsSignupDto> {

	public ApiRequestSnsSignupDto readDto(Parcel in) {
		return new ApiRequestSnsSignupDto(in);
	}

	public ApiRequestSnsSignupDto[] newDtoArray(int size) {
		return new ApiRequestSnsSignupDto[size];
	}

    @Override
	public ApiRequestSnsSignupDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestSnsSignupDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
