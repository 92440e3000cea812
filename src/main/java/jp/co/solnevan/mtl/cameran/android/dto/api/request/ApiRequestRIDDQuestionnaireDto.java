/*
 * Carries a questionnaire request: locale, the shop and dl user identifiers, the name and kana
 * name pairs, birthday, gender, cameranMmKbn and an autoLogin int. It is Parcel-serializable. Ten
 * strings follow the superclass data and one int comes last, and the Parcel constructor and
 * writeToParcel must keep that exact sequence.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDQuestionnaireDto  extends ApiRequestDto {
	public String locale;
	public String shopUserIdentifier;
	public String dlUserIdentifier;
	public String lastName;
	public String firstName;
	public String lastNameKana;
	public String firstNameKana;
	public String birthday;
	public String gender;
	public String cameranMmKbn;
	/**
	 * autoLogin is stored as an int, so the Parcel carries it with writeInt and readInt. It stays
	 * 0 when never set.
	 */
	public int autoLogin;

	/**
	 * The no-argument constructor leaves every field at its default: null for each string and 0
	 * for autoLogin.
	 */
	public ApiRequestRIDDQuestionnaireDto() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them: the superclass fields, then locale
	 * through cameranMmKbn as strings, then autoLogin as an int.
	 */
	public ApiRequestRIDDQuestionnaireDto(Parcel in){
		super(in);
		this.locale = in.readString();
		this.shopUserIdentifier = in.readString();
		this.dlUserIdentifier = in.readString();
		this.lastName = in.readString();
		this.firstName = in.readString();
		this.lastNameKana = in.readString();
		this.firstNameKana = in.readString();
		this.birthday = in.readString();
		this.gender = in.readString();
		this.cameranMmKbn = in.readString();
		this.autoLogin = in.readInt();
	}

	/**
	 * Mirrors the Parcel constructor, writing superclass fields first because super(in) consumes
	 * them before any field here is read. Adding a field means appending the same write here and
	 * the same read there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.locale);
		dest.writeString(this.shopUserIdentifier);
		dest.writeString(this.dlUserIdentifier);
		dest.writeString(this.lastName);
		dest.writeString(this.firstName);
		dest.writeString(this.lastNameKana);
		dest.writeString(this.firstNameKana);
		dest.writeString(this.birthday);
		dest.writeString(this.gender);
		dest.writeString(this.cameranMmKbn);
		dest.writeInt(this.autoLogin);
	}

}
