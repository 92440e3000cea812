/*
 * Creates instances of its DTO type, and typed arrays of them, when Android unmarshals them from a
 * Parcel. Each Creator override forwards to a public helper, readDto or newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestCameranLog.
 *
 */
final class ApiRequestCameranLogDtoCreator
							implements Parcelable.Creator<ApiRequestCameranLogDto> {

	public ApiRequestCameranLogDto readDto(Parcel in) {
		return new ApiRequestCameranLogDto(in);
	}

	/**
	 * Elements stay null until the caller fills them.
	 */
	public ApiRequestCameranLogDto[] newDtoArray(int size) {
		return new ApiRequestCameranLogDto[size];
	}

    @Override
	public ApiRequestCameranLogDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestCameranLogDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
