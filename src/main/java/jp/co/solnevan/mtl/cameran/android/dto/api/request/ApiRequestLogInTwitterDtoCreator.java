/*
 * Supplies Android with ApiRequestLogInTwitterDto objects and arrays during unmarshalling, routing
 * createFromParcel through readDto and newArray through newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestLogInTwitter.
 *
 */
final class ApiRequestLogInTwitterDtoCreator
							implements Parcelable.Creator<ApiRequestLogInTwitterDto> {

	public ApiRequestLogInTwitterDto readDto(Parcel in) {
		return new ApiRequestLogInTwitterDto(in);
	}

	/**
	 * Returns an array of nulls of the requested length. A negative length throws
	 * NegativeArraySizeException.
	 */
	public ApiRequestLogInTwitterDto[] newDtoArray(int size) {
		return new ApiRequestLogInTwitterDto[size];
	}

    @Override
	public ApiRequestLogInTwitterDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestLogInTwitterDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
