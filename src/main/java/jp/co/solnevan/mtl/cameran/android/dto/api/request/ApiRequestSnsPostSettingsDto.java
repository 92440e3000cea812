/*
 * Carries settings-change request data, seven strings and five int flags, and serialises it to a
 * Parcel after the base ApiRequestDto data. Strings and ints are interleaved: idsToken through os
 * come first, then the five flags, then the two trailing strings. The Parcel constructor must
 * mirror writeToParcel exactly.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * [sns/post/settings] 変更APIのリクエストDTO.
 * 
 */
public class ApiRequestSnsPostSettingsDto extends ApiRequestDto {

	//////////////////////////////////////////////////////
	// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSnsPostSettingsDto.class.getCanonicalName();

	//////////////////////////////////////////////////////
	// 変数

	/* ===== 画面から渡される動的引数群. ===== */
	// 認証ID
	public String idsToken;

	// デバイスの識別子
	public String uuid;

	// ロケール　言語コード + “-” + 国コード（en-us）など
	public String locale;

	// デバイストークン
	public String deviceToken;

	// OS　ios or android 判断フラグ
	public String os;

	// push通知 フォロー通知フラグ
	public int pushFollowType;

	// push通知 like通知フラグ
	public int pushLikeType;

	// push通知 友達登録通知フラグ
	public int pushFriendType;

	// push通知 コメント通知フラグ
	public int pushCommentType;

	// カメランID公開フラグ
	public int openCameranIdType;

	// カメランID
	public String cameranId;

	// パスワード
	public String cameranPassword;

	//////////////////////////////////////////////////////
	// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsPostSettingsDto() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            Parcel
	 */
	public ApiRequestSnsPostSettingsDto(Parcel in) {
		// The base data comes first here, as in writeToParcel.
		super(in);
		idsToken = in.readString();
		uuid = in.readString();
		locale = in.readString();
		deviceToken = in.readString();
		os = in.readString();
		// The int reads must sit exactly here. Calling readString where writeInt wrote an int
		// would consume the wrong bytes and corrupt every following field.
		pushFollowType = in.readInt();
		pushLikeType = in.readInt();
		pushFriendType = in.readInt();
		pushCommentType = in.readInt();
		openCameranIdType = in.readInt();
		cameranId = in.readString();
		cameranPassword = in.readString();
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
		dest.writeString(idsToken);
		dest.writeString(uuid);
		dest.writeString(locale);
		dest.writeString(deviceToken);
		dest.writeString(os);
		// An int flag that was never set goes out as 0, since Java defaults int fields to zero. A
		// string that was never set goes out as null.
		dest.writeInt(pushFollowType);
		dest.writeInt(pushLikeType);
		dest.writeInt(pushFriendType);
		dest.writeInt(pushCommentType);
		dest.writeInt(openCameranIdType);
		dest.writeString(cameranId);
		dest.writeString(cameranPassword);
	}
}
