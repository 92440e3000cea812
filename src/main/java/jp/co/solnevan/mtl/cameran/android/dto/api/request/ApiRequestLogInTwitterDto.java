/*
 * Request DTO carrying a Twitter id, screen name, user name and profile image URL, parcelled after
 * the superclass state and rebuilt by ApiRequestLogInTwitterDtoCreator.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * requires PARAM_NAME as follows
 */
public class ApiRequestLogInTwitterDto extends ApiRequestDto implements Parcelable
{
	public static final String PARAM_NAME = ApiRequestLogInTwitterDto.class.getCanonicalName();
	public static final Parcelable.Creator<ApiRequestLogInTwitterDto> CREATOR
			= new ApiRequestLogInTwitterDtoCreator();

	// twitter.screenName
	public String twScreenName;

	public String twitterId;

	// サービス利用者のユーザ名
	public String twName;

	// サービス利用者のプロフィール画像URL
	public String twImageUrl;

	public ApiRequestLogInTwitterDto()
	{
		super();
	}

	/**
	 * Parcel order is twitterId, twName, twScreenName, twImageUrl, which differs from the field
	 * declaration order. writeToParcel uses the same sequence, and because reads are positional
	 * the two must stay aligned.
	 */
	public ApiRequestLogInTwitterDto(Parcel parcel)
	{
		super(parcel);
		twitterId = parcel.readString();
		twName = parcel.readString();
		twScreenName = parcel.readString();
		twImageUrl = parcel.readString();

	}

	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel parcel, int flag)
	{
		super.writeToParcel(parcel, flag);
		parcel.writeString(twitterId);
		parcel.writeString(twName);
		parcel.writeString(twScreenName);
		parcel.writeString(twImageUrl);

	}


}
