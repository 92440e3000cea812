/*
 * Turns Parcel data back into ApiRequestLogInDto objects by forwarding createFromParcel to readDto
 * and newArray to newDtoArray. Which fields are read depends entirely on the DTO's Parcel
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestLogIn.
 *
 */
final class ApiRequestLogInDtoCreator
							implements Parcelable.Creator<ApiRequestLogInDto> {

	public ApiRequestLogInDto readDto(Parcel in) {
		return new ApiRequestLogInDto(in);
	}

	public ApiRequestLogInDto[] newDtoArray(int size) {
		return new ApiRequestLogInDto[size];
	}

    @Override
	public ApiRequestLogInDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestLogInDto[] newArray(int size) {
        return newDtoArray(size);
    }
    
}
