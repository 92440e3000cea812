/*
 * Parcelable creator for ApiResponseSnsSignupDto: createFromParcel rebuilds an instance via the
 * DTO's Parcel constructor, and newArray returns null-filled arrays.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SignupDtoCreator implements Parcelable.Creator<ApiResponseSnsSignupDto>{

	@Override
	public ApiResponseSnsSignupDto createFromParcel(Parcel source) {
		return new ApiResponseSnsSignupDto(source);
	}

	@Override
	public ApiResponseSnsSignupDto[] newArray(int size) {
		return new ApiResponseSnsSignupDto[size];
	}
}
