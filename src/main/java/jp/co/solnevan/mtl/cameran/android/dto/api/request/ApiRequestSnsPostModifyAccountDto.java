/*
 * Holds nineteen public strings for an account-modify request and moves them through a Parcel
 * after the base ApiRequestDto data. The strings cover device details, an icon file, Facebook and
 * Twitter credentials, a phone number, an id and password, a display name, a description and
 * idsToken. The Parcel constructor and writeToParcel handle the same fields in the same order,
 * because a Parcel stores values by position and not by name.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestSnsPostModifyAccountDto extends ApiRequestDto {

	//////////////////////////////////////////////////////
	// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSnsPostModifyAccountDto.class.getCanonicalName();

	//////////////////////////////////////////////////////
	// 変数
	/* ===== 画面から渡される動的引数群. ===== */
	public String uuid;
	public String locale;
	public String os;
	public String deviceToken;
	public String iconFile;
	public String facebookId;
	public String facebookName;
	public String facebookToken;
	public String twitterId;
	public String twitterName;
	public String twitterScreenName;
	public String twitterToken;
	public String twitterTokenSecret;
	public String phoneNumber;
	public String cameranId;
	public String cameranPassword;
	public String displayName;
	public String description;
	public String idsToken;

	//////////////////////////////////////////////////////
	// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsPostModifyAccountDto() {

	}

	/**
	 * コンストラクタ
	 */
	public ApiRequestSnsPostModifyAccountDto(Parcel in) {
		// Reads the base data first, matching writeToParcel, then each string in declaration
		// order. A Parcel carries no field tags, so one skipped or reordered read shifts every
		// later value into the wrong field. For example, dropping the uuid read would put the
		// stored uuid into locale.
		super(in);
		uuid = in.readString();
		locale = in.readString();
		os = in.readString();
		deviceToken = in.readString();
		iconFile = in.readString();
		facebookId = in.readString();
		facebookName = in.readString();
		facebookToken = in.readString();
		twitterId = in.readString();
		twitterName = in.readString();
		twitterScreenName = in.readString();
		twitterToken = in.readString();
		twitterTokenSecret = in.readString();
		phoneNumber = in.readString();
		cameranId = in.readString();
		cameranPassword = in.readString();
		displayName = in.readString();
		description = in.readString();
		idsToken = in.readString();
	}

	//////////////////////////////////////////////////////
	// オーバーライドメソッド

	/**
	 * writeToParcel.
	 *
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, uuid through idsToken, must stay identical to the constructor's read
		// order. A new field has to be added at the same position in both methods.
		super.writeToParcel(dest, flags);
		dest.writeString(uuid);
		dest.writeString(locale);
		dest.writeString(os);
		dest.writeString(deviceToken);
		dest.writeString(iconFile);
		dest.writeString(facebookId);
		dest.writeString(facebookName);
		dest.writeString(facebookToken);
		dest.writeString(twitterId);
		dest.writeString(twitterName);
		dest.writeString(twitterScreenName);
		dest.writeString(twitterToken);
		dest.writeString(twitterTokenSecret);
		dest.writeString(phoneNumber);
		dest.writeString(cameranId);
		dest.writeString(cameranPassword);
		dest.writeString(displayName);
		dest.writeString(description);
		dest.writeString(idsToken);
	}

}
