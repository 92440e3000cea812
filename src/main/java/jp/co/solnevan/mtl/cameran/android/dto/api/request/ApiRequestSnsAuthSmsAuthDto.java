/*
 * Carries an authKey and an authCode for an SMS authentication request. It round-trips them
 * through an Android Parcel after the superclass fields, key before code in both directions.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestSnsAuthSmsAuthDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestSnsAuthSmsAuthDto.class.getCanonicalName();

	/* Body  */
	public String authKey;
	public String authCode;

	public ApiRequestSnsAuthSmsAuthDto(){
		// Calls the superclass no-argument constructor explicitly. Both fields start null.
		super();
	}

	public ApiRequestSnsAuthSmsAuthDto(Parcel in) {
		super(in);
		this.authKey = in.readString();
		this.authCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.authKey);
		dest.writeString(this.authCode);
	}
}
