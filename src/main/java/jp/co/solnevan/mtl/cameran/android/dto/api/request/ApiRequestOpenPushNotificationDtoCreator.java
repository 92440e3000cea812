/*
 * Reconstructs ApiRequestOpenPushNotificationDto objects when Android reads them from a Parcel.
 * Both Creator overrides just forward, createFromParcel to readDto and newArray to newDtoArray, so
 * any read-order rules live in the DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestOpenPushNotification.
 *
 */
final class ApiRequestOpenPushNotificationDtoCreator
							implements Parcelable.Creator<ApiRequestOpenPushNotificationDto> {

	public ApiRequestOpenPushNotificationDto readDto(Parcel in) {
		return new ApiRequestOpenPushNotificationDto(in);
	}

	/**
	 * Slots start null; a size of 0 gives an empty array.
	 */
	public ApiRequestOpenPushNotificationDto[] newDtoArray(int size) {
		return new ApiRequestOpenPushNotificationDto[size];
	}

    @Override
	public ApiRequestOpenPushNotificationDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestOpenPushNotificationDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
