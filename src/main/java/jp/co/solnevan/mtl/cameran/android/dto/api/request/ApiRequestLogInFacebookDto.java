/*
 * Request DTO carrying a Facebook id, token, name and image URL, parcelled after the superclass
 * state and rebuilt by ApiRequestLogInFacebookDtoCreator.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestLogInFacebookDto extends ApiRequestDto implements Parcelable
{
    public static final String PARAM_NAME = ApiRequestLogInFacebookDto.class.getCanonicalName();
    public static final Parcelable.Creator<ApiRequestLogInFacebookDto> CREATOR
            = new ApiRequestLogInFacebookDtoCreator();

	public String facebookId;
	public String facebookToken;
	public String fbName;
    public String fbImageUrl;

    public ApiRequestLogInFacebookDto()
    {
        super();
    }

    /**
     * Reads facebookId, facebookToken, fbName and fbImageUrl after super(parcel), in the exact
     * order writeToParcel writes them. A new field must go at the same position in both methods.
     */
    public ApiRequestLogInFacebookDto(Parcel parcel)
    {
        super(parcel);
        facebookId = parcel.readString();
        facebookToken = parcel.readString();
        fbName = parcel.readString();
        fbImageUrl = parcel.readString();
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
        parcel.writeString(facebookId);
        parcel.writeString(facebookToken);
        parcel.writeString(fbName);
        parcel.writeString(fbImageUrl);
    }


}
