/*
 * Creator that Android calls to rebuild ApiResponseSnsNotificationsNotificationDto from a Parcel,
 * handing all field reading to that DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsNotificationsNotificationDtoCreator implements Parcelable.Creator<ApiResponseSnsNotificationsNotificationDto> {

    @Override
    public ApiResponseSnsNotificationsNotificationDto createFromParcel(Parcel in) {
        return new ApiResponseSnsNotificationsNotificationDto(in);
    }

    @Override
    public ApiResponseSnsNotificationsNotificationDto[] newArray(int size) {
        // Returns a typed array for Parcel array reads, with every slot starting as null.
        return new ApiResponseSnsNotificationsNotificationDto[size];
    }

}
