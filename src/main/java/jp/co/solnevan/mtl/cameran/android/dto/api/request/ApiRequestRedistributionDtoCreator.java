/*
 * Unmarshalling helper for ApiRequestRedistributionDto. The Creator methods forward to readDto,
 * which constructs the DTO from the Parcel, and to newDtoArray, which allocates an array of the
 * given length.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestRedistribution.
 *
 */
final class ApiRequestRedistributionDtoCreator
							implements Parcelable.Creator<ApiRequestRedistributionDto> {

	/**
	 * Each call yields a distinct new object.
	 */
	public ApiRequestRedistributionDto readDto(Parcel in) {
		return new ApiRequestRedistributionDto(in);
	}

	public ApiRequestRedistributionDto[] newDtoArray(int size) {
		return new ApiRequestRedistributionDto[size];
	}

    @Override
	public ApiRequestRedistributionDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestRedistributionDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
