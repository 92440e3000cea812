/*
 * Creates ApiRequestSharePhotoDto objects from Parcel data for Android, with createFromParcel
 * forwarding to readDto and newArray forwarding to newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestSharePhoto.
 *
 */
final class ApiRequestSharePhotoDtoCreator
							implements Parcelable.Creator<ApiRequestSharePhotoDto> {

	public ApiRequestSharePhotoDto readDto(Parcel in) {
		return new ApiRequestSharePhotoDto(in);
	}

	/**
	 * Returns a null-filled array. A size of 0 gives an empty array, and a negative size throws
	 * NegativeArraySizeException.
	 */
	public ApiRequestSharePhotoDto[] newDtoArray(int size) {
		return new ApiRequestSharePhotoDto[size];
	}

    @Override
	public ApiRequestSharePhotoDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestSharePhotoDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
