/*
 * Sends the user's phone number and the contact book numbers for a friend registration request. It
 * round-trips both strings through an Android Parcel after the superclass fields, own number
 * first.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * 友人登録APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsFriendsAddDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestSnsFriendsAddDto.class.getCanonicalName();


	public String myPhoneNumber;		/* ユーザーの電話番号	     */
	public String friendsPhoneNumber;	/* 電話帳内電話番号　複数の場合はカンマ区切りの文字列  */

	public ApiRequestSnsFriendsAddDto(){

	}

	/**
	 * friendsPhoneNumber arrives as one String and is stored as read, without splitting it here.
	 */
	public ApiRequestSnsFriendsAddDto(Parcel in){
		super(in);
		this.myPhoneNumber = in.readString();
		this.friendsPhoneNumber = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.myPhoneNumber);
		dest.writeString(this.friendsPhoneNumber);
	}
}
