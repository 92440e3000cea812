/*
 * Rebuilds ApiRequestAppTokenCompleteDto objects for Android's Parcelable machinery.
 * createFromParcel hands the Parcel to readDto, which calls the DTO's Parcel constructor, and
 * newArray hands off to newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestAppTokenComplete.
 *
 */
final class ApiRequestAppTokenCompleteDtoCreator
							implements Parcelable.Creator<ApiRequestAppTokenCompleteDto> {

	public ApiRequestAppTokenCompleteDto readDto(Parcel in) {
		return new ApiRequestAppTokenCompleteDto(in);
	}

	/**
	 * Slots start null. A size of 0 gives an empty array, and a negative size throws
	 * NegativeArraySizeException.
	 */
	public ApiRequestAppTokenCompleteDto[] newDtoArray(int size) {
		return new ApiRequestAppTokenCompleteDto[size];
	}

    @Override
	public ApiRequestAppTokenCompleteDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestAppTokenCompleteDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
