/*
 * Lets Android rebuild ApiRequestPushSettingDto from a Parcel. createFromParcel passes the Parcel
 * to readDto and on to the DTO's Parcel constructor, while newArray forwards to newDtoArray.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestPushSetting.
 *
 */
final class ApiRequestPushSettingDtoCreator
							implements Parcelable.Creator<ApiRequestPushSettingDto> {

	public ApiRequestPushSettingDto readDto(Parcel in) {
		return new ApiRequestPushSettingDto(in);
	}

	/**
	 * A size of 0 gives an empty array, and negative sizes throw NegativeArraySizeException.
	 */
	public ApiRequestPushSettingDto[] newDtoArray(int size) {
		return new ApiRequestPushSettingDto[size];
	}

    @Override
	public ApiRequestPushSettingDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestPushSettingDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
