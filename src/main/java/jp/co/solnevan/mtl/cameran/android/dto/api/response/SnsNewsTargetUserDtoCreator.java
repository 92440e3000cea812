/*
 * Creator that Android calls to rebuild SnsNewsTargetUserDto from a Parcel using its Parcel
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsNewsTargetUserDtoCreator implements Parcelable.Creator<SnsNewsTargetUserDto> {
	@Override
	public SnsNewsTargetUserDto createFromParcel(Parcel source) 
	{
		return new SnsNewsTargetUserDto(source);
	}

	@Override
	public SnsNewsTargetUserDto[] newArray(int size) 
	{
		// Every slot starts as null.
		return new SnsNewsTargetUserDto[size];
	}
}
