/*
 * Parcelable creator for RIDDEmailDto that rebuilds instances through its Parcel constructor and
 * allocates null-filled arrays.
 */
package jp.co.solnevan.mtl.cameran.android.dto.ridd;

import android.os.Parcel;
import android.os.Parcelable;

final class RIDDEmailDtoCreator implements Parcelable.Creator<RIDDEmailDto>{

	@Override
	public RIDDEmailDto createFromParcel(Parcel source) {
		return new RIDDEmailDto(source);
	}

	@Override
	public RIDDEmailDto[] newArray(int size) {
		return new RIDDEmailDto[size];
	}
}
