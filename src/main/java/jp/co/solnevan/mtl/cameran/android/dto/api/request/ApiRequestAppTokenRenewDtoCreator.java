/*
 * Unmarshals ApiRequestAppTokenRenewDto for Android Parcel transport. The two Creator methods only
 * forward, createFromParcel to readDto and newArray to newDtoArray, so construction logic stays in
 * the DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestAppTokenRenew.
 *
 */
final class ApiRequestAppTokenRenewDtoCreator
							implements Parcelable.Creator<ApiRequestAppTokenRenewDto> {

	/**
	 * Each call builds a new instance, starting from the Parcel's current read position.
	 */
	public ApiRequestAppTokenRenewDto readDto(Parcel in) {
		return new ApiRequestAppTokenRenewDto(in);
	}

	public ApiRequestAppTokenRenewDto[] newDtoArray(int size) {
		return new ApiRequestAppTokenRenewDto[size];
	}

    @Override
	public ApiRequestAppTokenRenewDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestAppTokenRenewDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
