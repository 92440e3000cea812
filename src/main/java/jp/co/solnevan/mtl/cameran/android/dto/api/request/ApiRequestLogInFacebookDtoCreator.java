/*
 * Rebuilds ApiRequestLogInFacebookDto from a Parcel for Android. createFromParcel and newArray are
 * thin forwards to readDto and newDtoArray, which construct the DTO and size its array.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestLogInFacebook.
 *
 */
final class ApiRequestLogInFacebookDtoCreator
							implements Parcelable.Creator<ApiRequestLogInFacebookDto> {

	/**
	 * Produces a fresh object on every call, never a shared one.
	 */
	public ApiRequestLogInFacebookDto readDto(Parcel in) {
		return new ApiRequestLogInFacebookDto(in);
	}

	public ApiRequestLogInFacebookDto[] newDtoArray(int size) {
		return new ApiRequestLogInFacebookDto[size];
	}

    @Override
	public ApiRequestLogInFacebookDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestLogInFacebookDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
