/*
 * Carries the Facebook ID, Twitter ID, cameranId and idsToken for a social account uniqueness
 * check. It writes them to an Android Parcel after the superclass data, in the same order the
 * Parcel constructor reads them back.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * ソーシャルアカウントユニークチェックAPIリクエストDTOクラス
 *
 */
public class ApiRequestSnsAccountUniqueCheckDto extends ApiRequestDto {
	public static final String PARAM_NAME = ApiRequestSnsAccountUniqueCheckDto.class.getCanonicalName();

	public String facebookId;
	public String twitterId;
	public String cameranId;
	public String idsToken;

	public ApiRequestSnsAccountUniqueCheckDto() {

	}

	/**
	 * Strings that were null when written come back as null, so unset IDs survive the round trip
	 * as null.
	 */
	public ApiRequestSnsAccountUniqueCheckDto(Parcel in) {
		super(in);
		this.facebookId = in.readString();
		this.twitterId = in.readString();
		this.cameranId = in.readString();
		this.idsToken = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.facebookId);
		dest.writeString(this.twitterId);
		dest.writeString(this.cameranId);
		dest.writeString(this.idsToken);
	}
}
