/*
 * Creator that Android calls to rebuild ResponseRedistributionDto from a Parcel, delegating to its
 * Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class RedistributionDtoCreator implements Parcelable.Creator<ResponseRedistributionDto> 
{
	@Override
	public ResponseRedistributionDto createFromParcel(Parcel source) 
	{
		return new ResponseRedistributionDto(source);
	}

	@Override
	public ResponseRedistributionDto[] newArray(int size) 
	{
		// Every slot starts as null.
		return new ResponseRedistributionDto[size];
	}

}
