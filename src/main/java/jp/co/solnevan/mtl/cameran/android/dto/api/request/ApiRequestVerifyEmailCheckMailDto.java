/*
 * Carries idsToken, verify, email and locale for an email check-mail request. It passes them
 * through a Parcel after the base ApiRequestDto data, in that order in both the Parcel constructor
 * and writeToParcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * フリー登録[verify/email/checkmail]APIのリクエストDTO.
 * 
 */
public class ApiRequestVerifyEmailCheckMailDto extends ApiRequestDto {

	//////////////////////////////////////////////////////
	// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestVerifyEmailCheckMailDto.class.getCanonicalName();

	//////////////////////////////////////////////////////
	// 変数
	/* ===== 画面から渡される動的引数群. ===== */

	/** idsToken */
	public String idsToken;

	/** verify */
	public String verify;

	/** email */
	public String email;

	/** 国際化対応　言語　：登録言語 （確認メール文言）*/
	public String locale;

	//////////////////////////////////////////////////////
	// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestVerifyEmailCheckMailDto() {

	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            Parcel
	 */
	public ApiRequestVerifyEmailCheckMailDto(Parcel in) {
		super(in);
		// The four strings follow the base data in the same sequence writeToParcel uses. Swapping
		// any two reads, such as verify and email, would put each value into the other's field.
		idsToken = in.readString();
		verify = in.readString();
		email = in.readString();
		locale = in.readString();
	}

	//////////////////////////////////////////////////////
	// オーバーライドメソッド

	/**
	 * writeToParcel.
	 * 
	 * @param dest
	 *            Parcel
	 * @param flags
	 *            書き込みフラグ
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null fields are written as null markers and come back as null, so an unset locale stays
		// unset after the round trip.
		dest.writeString(idsToken);
		dest.writeString(verify);
		dest.writeString(email);
		dest.writeString(locale);
	}

}
