/*
 * Parcelable creator for NoticeItemDto that rebuilds instances through its Parcel constructor and
 * allocates null-filled arrays.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class NoticeItemDtoCreator implements Parcelable.Creator<NoticeItemDto>{

	@Override
	public NoticeItemDto createFromParcel(Parcel source) {
		return new NoticeItemDto(source);
	}

	@Override
	public NoticeItemDto[] newArray(int size) {
		return new NoticeItemDto[size];
	}
}
