/*
 * Brings ApiRequestSnsActivateDto back from a Parcel. The two Creator overrides only forward, to
 * readDto for a single object and to newDtoArray for a typed array.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestSnsActivate.
 *
 */
final class ApiRequestSnsActivateDtoCreator
							implements Parcelable.Creator<ApiRequestSnsActivateDto> {

	public ApiRequestSnsActivateDto readDto(Parcel in) {
		return new ApiRequestSnsActivateDto(in);
	}

	/**
	 * Elements start null, and a negative size throws NegativeArraySizeException.
	 */
	public ApiRequestSnsActivateDto[] newDtoArray(int size) {
		return new ApiRequestSnsActivateDto[size];
	}

    @Override
	public ApiRequestSnsActivateDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestSnsActivateDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
