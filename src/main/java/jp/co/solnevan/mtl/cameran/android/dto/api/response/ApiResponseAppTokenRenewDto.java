/*
 * Carries the new app token from a token-renew response across a Parcel. The superclass fields are
 * written first and newAppToken last, and the Parcel constructor reads them back in that same
 * order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseAppTokenRenewDto extends ApiResponseDto implements Parcelable {

	public static final String PARAM_KEY = ApiResponseAppTokenRenewDto.class.getCanonicalName();

	/** 新しくサーバーから発行されたアプリトークン */
	public String newAppToken;

	public ApiResponseAppTokenRenewDto() {
		super();
	}

	public static final Parcelable.Creator<ApiResponseAppTokenRenewDto> CREATOR = new AppTokenRenewDtoCreator();

	public ApiResponseAppTokenRenewDto(Parcel in) {
		super(in);
		newAppToken = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(newAppToken);
	}

}
