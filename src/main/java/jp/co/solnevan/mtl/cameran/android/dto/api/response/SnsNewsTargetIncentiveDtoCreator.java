/*
 * Creator that Android calls to rebuild SnsNewsTargetIncentiveDto from a Parcel using its Parcel
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsNewsTargetIncentiveDtoCreator implements Parcelable.Creator<SnsNewsTargetIncentiveDto> {
	@Override
	public SnsNewsTargetIncentiveDto createFromParcel(Parcel source) 
	{
		return new SnsNewsTargetIncentiveDto(source);
	}

	@Override
	public SnsNewsTargetIncentiveDto[] newArray(int size) 
	{
		// Every slot starts as null.
		return new SnsNewsTargetIncentiveDto[size];
	}

}
