/*
 * Holds the uuid, locale, device token, OS code and idsToken for an SNS provisional registration
 * request and makes the object Parcelable. The Parcel constructor and writeToParcel share one
 * order, superclass first and idsToken last. CREATOR supplies the factory object that Android uses
 * to rebuild instances.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Sns仮登録APIリクエストDTOクラス
 *
 */
public class ApiRequestSnsActivateDto extends ApiRequestDto implements Parcelable{

	public static final String PARAM_NAME = ApiRequestSnsActivateDto.class.getCanonicalName();

	/* Body  */
	public String uuid;				/* 暗号化されたUUID */
	public String locale;			/* ロケール("ja" or "en") */
	public String deviceToken;		/* デバイストークン */
	public String os;				/* 0:Android,1:iPhone */

	/**
	 * idsToken has no inline note. It is appended last in both Parcel methods, after os.
	 */
	public String idsToken;

	public ApiRequestSnsActivateDto(){

	}

	public ApiRequestSnsActivateDto(Parcel in){
		super(in);
		this.uuid = in.readString();
		this.locale = in.readString();
		this.deviceToken = in.readString();
		this.os = in.readString();
		this.idsToken = in.readString();
	}

	/**
	 * Returns 0: no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.uuid);
		dest.writeString(this.locale);
		dest.writeString(this.deviceToken);
		dest.writeString(this.os);
		dest.writeString(this.idsToken);
	}

	public static final Parcelable.Creator<ApiRequestSnsActivateDto> CREATOR = new ApiRequestSnsActivateDtoCreator();
}
