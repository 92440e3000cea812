/*
 * Creator that Android calls to rebuild SnsNewsUserDto from a Parcel using its Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsNewsUserDtoCreator implements Parcelable.Creator<SnsNewsUserDto> {
	@Override
	public SnsNewsUserDto createFromParcel(Parcel source) 
	{
		return new SnsNewsUserDto(source);
	}

	@Override
	public SnsNewsUserDto[] newArray(int size) 
	{
		// Every slot starts as null.
		return new SnsNewsUserDto[size];
	}

}
