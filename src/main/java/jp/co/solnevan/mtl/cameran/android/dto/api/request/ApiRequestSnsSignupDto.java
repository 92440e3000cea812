/*
 * Carries sign-up request data as seventeen strings and makes it Parcelable. The strings cover
 * device fields, Facebook and Twitter credentials, a phone number, an id, a password, a display
 * name and an icon file name. writeToParcel writes the base ApiRequestDto data and then the
 * strings, and the Parcel constructor reads them back in that order. CREATOR, through
 * ApiRequestSnsSignupDtoCreator, is what Android calls to rebuild an instance.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * [sns/signup] SNSメンバー登録APIのリクエストDTO.
 * 
 */
public class ApiRequestSnsSignupDto extends ApiRequestDto implements
		Parcelable {

	//////////////////////////////////////////////////////
	// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSnsSignupDto.class
			.getCanonicalName();

	//////////////////////////////////////////////////////
	// 変数
	/* ===== 画面から渡される動的引数群. ===== */
	// 国際化対応 言語
	public String locale;

	// デバイスの識別子
	public String uuid;

	// デバイストークン
	public String deviceToken;

	// OS　ios or android 判断フラグ
	public String os;

	// 管理用
	public String facebookId;

	// 管理用
	public String facebookToken;

	// 管理用
	public String facebookName;

	// 管理用
	public String twitterId;

	// 管理用
	public String twitterName;

	// 管理用
	public String twitterScreenName;

	// 管理用
	public String twitterToken;

	// 管理用
	public String twitterTokenSecret;

	// 電話番号
	public String phoneNumber;

	// カメランID作成の場合、こちらを指定
	public String cameranId;

	// パスワードid作成の場合、こちらを指定
	public String cameranPassword;

	// アカウント作成時の表示名
	public String displayName;

	// プロフィール画像のファイル名
	public String iconFile;

	//////////////////////////////////////////////////////
	// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsSignupDto() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            Parcel
	 */
	public ApiRequestSnsSignupDto(Parcel in) {
		super(in);
		// The wire order differs from the declaration order: iconFile, declared last, is read
		// first, right after the base data. Only the match with writeToParcel matters. Reordering
		// just one method to follow the declarations would, for example, put the icon file name
		// into locale.
		iconFile = in.readString();
		uuid = in.readString();
		locale = in.readString();
		deviceToken = in.readString();
		os = in.readString();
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
	}

	//////////////////////////////////////////////////////
	// オーバーライドメソッド

	@Override
	public int describeContents() {
		// Returning 0 states that the flattened data holds no file descriptors; every field here
		// is a plain string.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Uses the same sequence as the Parcel constructor: iconFile first, then uuid through
		// displayName.
		dest.writeString(iconFile);
		dest.writeString(uuid);
		dest.writeString(locale);
		dest.writeString(deviceToken);
		dest.writeString(os);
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
	}

	/*
	 * Parcelableインターフェイスを実装するオブジェクトは、 Parcelable.Creatorインターフェイスを実装した、
	 * CREATORという変数を持っていなければならない
	 */
	public static final Parcelable.Creator<ApiRequestSnsSignupDto> CREATOR = new ApiRequestSnsSignupDtoCreator();
}
