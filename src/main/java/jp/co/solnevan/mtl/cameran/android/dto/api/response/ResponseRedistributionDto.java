/*
 * A response DTO that carries one token string on top of the ApiResponseDto base state; it parcels
 * the base part first and the token last.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ResponseRedistributionDto extends ApiResponseDto implements Parcelable {

	public static final String PARAM_KEY = ResponseRedistributionDto.class.getCanonicalName();
	
	public String token;
	
	public ResponseRedistributionDto() {
		super();
	}
	
	public ResponseRedistributionDto(Parcel in) {
		// super(in) runs before the token is read, the same order writeToParcel uses, so the token
		// is read from the position where it was written.
		super(in);
		token = in.readString();
	}
	
	public static final Parcelable.Creator<ResponseRedistributionDto> CREATOR = new RedistributionDtoCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(token);
	}

}
