/*
 * Creator that Android calls to rebuild SnsNewsTargetPostDto from a Parcel using its Parcel
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsNewsTargetPostDtoCreator implements Parcelable.Creator<SnsNewsTargetPostDto> {
	@Override
	public SnsNewsTargetPostDto createFromParcel(Parcel source) 
	{
		return new SnsNewsTargetPostDto(source);
	}

	@Override
	public SnsNewsTargetPostDto[] newArray(int size) 
	{
		// Every slot starts as null.
		return new SnsNewsTargetPostDto[size];
	}
}
