/*
 * Holds Facebook and Twitter credentials, a page number and the device OS for a suggestion
 * request, but cannot travel through a Parcel. Both the Parcel constructor and writeToParcel throw
 * IllegalArgumentException, with a message saying the path is not expected to be called.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestSnsSuggestionDto extends ApiRequestDto {
	/** Facebookからのアクセストークン. */
	public String facebookToken;

	/** Facebookのユーザ。有効なアクセストークンが設定された場合のみ必要. */
	public String facebookId;

	/** Twitterからのアクセストークン */
	public String twitterToken;

	/** Twitterのユーザ。有効なアクセストークンが設定された場合のみ必要 */
	public String twitterId;

	/** Twitterのアクセストークンシークレット */
	public String twitterTokenSecret;

	/** アプリを開いた時に取得するページ番号 */
	public int page;

	/** 端末のOS */
	public String deviceOS;

	// コンストラクタ

	/**
	 * コンストラクタ.
	 */
	public ApiRequestSnsSuggestionDto() {

	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            Parcel
	 */
	public ApiRequestSnsSuggestionDto(Parcel in) {
		super(in);
		// The throw comes after super(in), so the base data has already been consumed from the
		// Parcel when the exception leaves.
		throw new IllegalArgumentException("呼ばれていないはず");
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
		// Likewise, the base data is already in dest when this throws, so the Parcel is left
		// holding a partial write.
		throw new IllegalArgumentException("呼ばれていないはず");
	}

}
