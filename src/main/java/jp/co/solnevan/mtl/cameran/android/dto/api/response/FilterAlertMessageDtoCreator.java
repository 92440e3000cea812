/*
 * Parcelable creator for FilterAlertMessageDto: createFromParcel rebuilds an instance through the
 * DTO's Parcel constructor, and newArray returns an array of nulls.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterAlertMessageDtoCreator implements Parcelable.Creator<FilterAlertMessageDto>{

	@Override
	public FilterAlertMessageDto createFromParcel(Parcel source) {
		return new FilterAlertMessageDto(source);
	}

	@Override
	public FilterAlertMessageDto[] newArray(int size) {
		return new FilterAlertMessageDto[size];
	}
}
