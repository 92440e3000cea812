/*
 * Request DTO for a uuid, a locale and a device token, parcelled after the superclass state and
 * rebuilt through ApiRequestLogInDtoCreator.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * requires PARAM_NAME as follows
 */
public class ApiRequestLogInDto extends ApiRequestDto implements Parcelable
{
	public static final String PARAM_NAME = ApiRequestLogInDto.class.getCanonicalName();

	public String uuid;

	public String locale;

	public String deviceToken;

	public ApiRequestLogInDto()
	{
		super();
	}

	/**
	 * Reads uuid, locale and deviceToken after super(parcel), in the order writeToParcel writes
	 * them, so keep both methods in step.
	 */
	public ApiRequestLogInDto(Parcel parcel)
	{
		super(parcel);
		uuid = parcel.readString();
		locale = parcel.readString();
		deviceToken = parcel.readString();
	}

	/**
	 * Returns zero because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag)
	{
		super.writeToParcel(parcel, flag);
		parcel.writeString(uuid);
		parcel.writeString(locale);
		parcel.writeString(deviceToken);
	}


	  public static final Parcelable.Creator<ApiRequestLogInDto> CREATOR
	    	 = new ApiRequestLogInDtoCreator();

}
