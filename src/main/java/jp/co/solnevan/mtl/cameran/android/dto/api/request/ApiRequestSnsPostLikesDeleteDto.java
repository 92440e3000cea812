/*
 * Carries the two string identifiers for a like-delete request. writeToParcel writes them after
 * the base ApiRequestDto data, and the Parcel constructor reads them back in the same order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * ［sns/post/likes.delete］いいね削除APIのリクエストDTO.
 *
 */
public class ApiRequestSnsPostLikesDeleteDto
						extends ApiRequestDto {

//////////////////////////////////////////////////////
// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSnsPostLikesDeleteDto.class.getCanonicalName();

//////////////////////////////////////////////////////
// 変数
	/* ===== 画面から渡される動的引数群. ===== */
	/** 写真識別情報 */
	public String postIdentifier;
	/** コメント識別情報 */
	public String commentIdentifier;


//////////////////////////////////////////////////////
// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsPostLikesDeleteDto() {}

	/**
	 * コンストラクタ
	 * @param in Parcel
	 */
	public ApiRequestSnsPostLikesDeleteDto(Parcel in) {
		// The base data must be read first because writeToParcel writes it first. Swapping this
		// with the string reads would misalign every later value.
		super(in);
		postIdentifier = in.readString();
		commentIdentifier = in.readString();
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
		// Null identifiers are allowed: Parcel.writeString records the null and readString returns
		// null on the other side.
		dest.writeString(postIdentifier);
		dest.writeString(commentIdentifier);
	}

}
