/*
 * Parcelable.Creator for ApiRequestInsentiveInfoDto. createFromParcel delegates to readDto, which
 * calls the DTO's Parcel constructor, and newArray delegates to newDtoArray for a typed array.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestInsentiveInfo.
 *
 */
final class ApiRequestInsentiveInfoDtoCreator
							implements Parcelable.Creator<ApiRequestInsentiveInfoDto> {

	public ApiRequestInsentiveInfoDto readDto(Parcel in) {
		return new ApiRequestInsentiveInfoDto(in);
	}

	/**
	 * A size of 0 yields an empty array, and a negative size throws NegativeArraySizeException.
	 */
	public ApiRequestInsentiveInfoDto[] newDtoArray(int size) {
		return new ApiRequestInsentiveInfoDto[size];
	}

    @Override
	public ApiRequestInsentiveInfoDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestInsentiveInfoDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
