/*
 * Carries the email, password and device details for a mail address login request, and flattens
 * them into an Android Parcel and back so the object can travel between components. The Parcel
 * constructor reads the six strings in exactly the order writeToParcel writes them, after the
 * superclass fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * メールアドレスログインAPIリクエストDTOクラス
 *
 */
public class ApiRequestMailAddressLoginDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestMailAddressLoginDto.class.getCanonicalName();
	public String email;			/* メールアドレス */
	public String password;			/* パスワード */
	public String uuid;				/* 暗号化されたUUID */
	public String locale;			/* ロケール("ja" or "en") */
	public String deviceToken;		/* デバイストークン */
	public String os;				/* 0:Android,1:iPhone */

	public ApiRequestMailAddressLoginDto(){

	}

	/**
	 * Rebuilds the object from a Parcel. If these reads are reordered without matching
	 * writeToParcel, values land in the wrong fields.
	 */
	public ApiRequestMailAddressLoginDto(Parcel in){
		super(in);
		this.email = in.readString();
		this.password = in.readString();
		this.uuid = in.readString();
		this.locale = in.readString();
		this.deviceToken = in.readString();
		this.os = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.email);
		dest.writeString(this.password);
		dest.writeString(this.uuid);
		dest.writeString(this.locale);
		dest.writeString(this.deviceToken);
		dest.writeString(this.os);
	}
}
