/*
 * Holds the photo identifier and search word for a reply user-list search. It round-trips them
 * through a Parcel after the base ApiRequestDto data, with photoIdentifier first.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * ［sns/reply/user/list.search］コメント入力サポートAPIのリクエストDTO.
 *
 */
public class ApiRequestSnsReplyUserListDto
						extends ApiRequestDto {


//////////////////////////////////////////////////////
// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSnsReplyUserListDto.class.getCanonicalName();


//////////////////////////////////////////////////////
// 変数
	/* ===== 画面から渡される動的引数群. ===== */
	/** 写真識別情報 */
	public String photoIdentifier;
	/** 検索キーワード */
	public String searchWord;


//////////////////////////////////////////////////////
// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsReplyUserListDto() {}

	/**
	 * コンストラクタ
	 * @param in Parcel
	 */
	public ApiRequestSnsReplyUserListDto(Parcel in) {
		// super(in) must run before the two reads because writeToParcel writes the base data
		// before these fields.
		super(in);
		photoIdentifier = in.readString();
		searchWord = in.readString();
	}


//////////////////////////////////////////////////////
// オーバーライドメソッド

	/**
	 * writeToParcel.
	 * @param dest Parcel
	 * @param flags 書き込みフラグ
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(photoIdentifier);
		// A null searchWord survives the round trip as null, because writeString and readString
		// both handle null.
		dest.writeString(searchWord);
	}
}
