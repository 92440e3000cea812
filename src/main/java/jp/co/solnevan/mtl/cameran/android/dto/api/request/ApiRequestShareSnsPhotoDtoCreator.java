/*
 * Parcelable creator for ApiRequestShareSnsPhotoDto. createFromParcel delegates to readDto, which
 * calls the DTO's Parcel constructor, and newArray delegates to newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestShareSnsPhoto.
 *
 */
final class ApiRequestShareSnsPhotoDtoCreator
							implements Parcelable.Creator<ApiRequestShareSnsPhotoDto> {

	/**
	 * The Parcel's read position is wherever the caller left it, and the constructor starts
	 * reading from there.
	 */
	public ApiRequestShareSnsPhotoDto readDto(Parcel in) {
		return new ApiRequestShareSnsPhotoDto(in);
	}

	public ApiRequestShareSnsPhotoDto[] newDtoArray(int size) {
		return new ApiRequestShareSnsPhotoDto[size];
	}

    @Override
	public ApiRequestShareSnsPhotoDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestShareSnsPhotoDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
