/*
 * Wraps the notification list of a notifications response and parcels only that list.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * /api.smt sns.notifications
 */
public class ApiResponseSnsNotificationsDto extends ApiResponseDto {

	/* response */

	/** notifications [] */
	public List<ApiResponseSnsNotificationsNotificationDto> notifications;

	public ApiResponseSnsNotificationsDto() {
		super();
	}

	public ApiResponseSnsNotificationsDto(Parcel in) {
		super();

		// Each entry is rebuilt through the notification CREATOR, and a list written as null comes
		// back as null, so both null and empty are possible.
		notifications = in.createTypedArrayList(ApiResponseSnsNotificationsNotificationDto.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(notifications);
	}
}
